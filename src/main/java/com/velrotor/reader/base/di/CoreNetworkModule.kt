/*
 * Sets up networking in layers. One OkHttpClient with fixed timeouts feeds one Retrofit.Builder,
 * which also carries a Moshi converter. Three API interfaces are each created from a Retrofit
 * built off that shared builder. Every @Provides method here is @Singleton, so the client, the
 * builder and each API proxy are made once per component.
 */
package com.velrotor.reader.base.di

import com.squareup.moshi.Moshi
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

/**
 * The HTTP client and the content server's Retrofit APIs; their base is the server_base_url
 * setting.
 */
@Module
class CoreNetworkModule {

    /**
     * Connect timeout is 20 seconds and read timeout 30 seconds; every other client setting keeps
     * OkHttp's defaults.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The shared Moshi.Builder is built here, so JSON adapters must be registered on it before
     * this method runs.
     */
    @Provides
    @Singleton
    fun provideRetrofitBase(
        okHttpClient: OkHttpClient,
        appResources: AppResources,
        moshiBuilder: Moshi.Builder,
        appPrefs: AppPrefs
    ): Retrofit.Builder = Retrofit.Builder()
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()))

    @Provides
    @Singleton
    fun provideContentApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): ContentApi =
        build(retrofitBuilder, appResources).create(ContentApi::class.java)

    @Provides
    @Singleton
    fun provideCacheApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): CacheApi =
        build(retrofitBuilder, appResources).create(CacheApi::class.java)

    @Provides
    @Singleton
    fun provideAuthenticateApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): AuthenticateApi =
        build(retrofitBuilder, appResources).create(AuthenticateApi::class.java)

    /**
     * Sets the base URL on the shared builder and then builds. Retrofit requires a base URL whose
     * path ends in a slash, so "/" is appended; a setting ending in /v1 becomes one ending in
     * /v1/. All three APIs pass the same string, so reusing the builder gives each the same base.
     */
    private fun build(retrofitBuilder: Retrofit.Builder, appResources: AppResources): Retrofit =
        retrofitBuilder.baseUrl(appResources.getString(R.string.server_base_url) + "/").build()
}
