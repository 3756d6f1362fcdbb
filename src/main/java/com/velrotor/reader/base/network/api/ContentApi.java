/*
 * Declares the kiosk calls to the content server as a Retrofit interface. Each method only
 * describes a GET request, and the returned Call runs it when executed and turns the body into the
 * model type. KioskRepository wraps each Call into a Single.
 */
package com.velrotor.reader.base.network.api;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.TitlesKt;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's kiosk API (stubs/API.md): issues ("provisionals") of comma separated
 * "customer/folderId" titles, titles and teasers. Null query values are left out.
 */
public interface ContentApi {

    /**
     * count is a boxed Integer, so a caller can pass null to leave it out of the request and ask
     * for every issue; a null date is left out the same way.
     */
    @GET("api/provisionals")
    Call<ProvisionalKt> getProvisionals(@Query("titles") String titles, @Query("date") String date,
            @Query("count") Integer count);

    /**
     * Unlike in getProvisionals, count and page are primitives, so both are always sent.
     */
    @GET("api/provisionals/direction")
    Call<ProvisionalKt> getProvisionalsInDirection(@Query("titles") String titles, @Query("date") String date,
            @Query("count") int count, @Query("direction") String direction, @Query("page") int page);

    @GET("api/provisionals/related")
    Call<ProvisionalKt> getRelatedProvisionals(@Query("titles") String titles, @Query("exclude") String exclude,
            @Query("tags") String tags, @Query("match_tags") String matchTags, @Query("mode") String mode,
            @Query("count") int count);

    @GET("api/provisionals/demo")
    Call<ProvisionalKt> getDemoProvisional(@Query("title") String title);

    @GET("api/titles")
    Call<TitlesKt> getTitles(@Query("titles") String titles);

    @GET("api/teasers")
    Call<List<Teaser>> getTeasers(@Query("customer") String customer, @Query("catalog") int catalog);

    /** {"version": n} */
    @GET("api/teasers/version")
    Call<Map<String, Integer>> getTeaserVersion(@Query("customer") String customer, @Query("catalog") int catalog);
}
