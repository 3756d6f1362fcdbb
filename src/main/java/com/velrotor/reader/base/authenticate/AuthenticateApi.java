package com.velrotor.reader.base.authenticate;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The content server's sign-in and access checks (stubs/API.md); answers are JSON objects. */
public interface AuthenticateApi {

    /** url: R.string.url_authenticate with CUSTOMER, CATALOG and EXTRAS filled. */
    @GET
    Call<ResponseBody> authenticate(@Url String url);

    /**
     * A relative path resolved against Retrofit's base URL; authenticate instead takes a full URL.
     */
    @GET("api/login")
    Call<ResponseBody> login(@Query("username") String username, @Query("password") String password);

    /**
     * The manager sends an empty session when none is stored.
     */
    @GET("api/validate")
    Call<ResponseBody> validate(@Query("session") String session, @Query("source") String source);

    /**
     * Same parameters as validate; only the server's check differs.
     */
    @GET("api/validateUser")
    Call<ResponseBody> validateUser(@Query("session") String session, @Query("source") String source);
}
