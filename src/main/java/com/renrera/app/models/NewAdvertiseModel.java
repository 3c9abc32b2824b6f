package com.renrera.app.models;

/**
 * Gson reply to the ad upload; the caller reads only the HTTP status.
 */
public class NewAdvertiseModel {
}
