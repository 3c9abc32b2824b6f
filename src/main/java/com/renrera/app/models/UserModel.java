package com.renrera.app.models;

/**
 * A signed-in user's record. The callers only keep lists of it, so it has no members.
 */
public class UserModel {
}
