package com.renrera.app.retrofit;

import com.renrera.app.models.NewAdvertiseModel;
import com.renrera.app.models.TopRatedMovies;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls to the server script named at the end of Urls.mainUrl. The actions are the values of
 * Urls.getallads and Urls.update_post; annotations need constants, so they are written out. The
 * upload forms carry no action part, so the action goes in the query.
 */
public interface ApiService {

    @GET("api.php?action=getallads")
    Call<TopRatedMovies> getAllAds(@Query("page") int page);

    @GET("api.php?action=getallads")
    Call<TopRatedMovies> getAllAdsWithCategory(@Query("page") int page, @Query("category_id") int categoryID);

    @POST("api.php?action=add_post")
    Call<NewAdvertiseModel> addNewAdvertise(@Body MultipartBody body);

    @POST("api.php?action=update_post")
    Call<NewAdvertiseModel> updateAdvertise(@Body MultipartBody body);
}
