package com.velrotor.reader.base.network.api;

import com.velrotor.reader.base.model.NarratedArticle;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The content server's audio lists (stubs/API.md): narrated articles and podcasts. */
public interface CacheApi {

    /** Refs of the articles that have narration. */
    @GET("api/audio/narrated")
    Call<List<String>> getNarratedArticles(@Query("customer") String customer, @Query("catalog") int catalog);

    @GET("api/audio/teasers")
    Call<List<NarratedArticle>> getTeaserNarratedArticles(@Query("customer") String customer, @Query("catalog") int catalog);

    /** [{"podcast": {id, title}, "episodes": [...]}] as maps. */
    @GET("api/audio/podcasts")
    Call<List<Map<String, Object>>> getPodcasts(@Query("kiosk") String kioskId, @Query("region") String regionId);
}
