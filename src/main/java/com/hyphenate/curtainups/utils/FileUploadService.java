package com.hyphenate.curtainups.utils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Multipart upload endpoints. Each path starts with "/", so Retrofit resolves it from the host
 * root and not from the base URL's path.
 */
public interface FileUploadService {
    //http接口编程
    @Multipart
    @POST("/profileImage")
    Call<ResponseBody> postImage(@Part MultipartBody.Part file ,@Part MultipartBody.Part username ,@Part("name") RequestBody name);

    @Multipart
    @POST("/eventImage")
    Call<ResponseBody> postEventImage(@Part MultipartBody.Part file ,@Part MultipartBody.Part eventId ,@Part("name") RequestBody name);

    /**
     * Both postfeedback overloads post to the same endpoint. This one adds an audio part.
     */
    @Multipart
    @POST("/feedback")
    Call<ResponseBody> postfeedback(@Part MultipartBody.Part file , @Part MultipartBody.Part video , @Part MultipartBody.Part audio , @Part("name") RequestBody messages , @Part("type") RequestBody type);
    @Multipart
    @POST("/feedback")
    Call<ResponseBody> postfeedback(@Part MultipartBody.Part file , @Part MultipartBody.Part video , @Part("name") RequestBody messages , @Part("type") RequestBody type);
}
