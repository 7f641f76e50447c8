/*
 * Retrofit endpoint sending a GET to api/version_check.php with the version as a query parameter,
 * returning an unexecuted Call.
 */
package com.news.tingzaobao.utils

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 版本检查服务接口
 */
interface VersionCheckService {
    @GET("api/version_check.php")
    fun checkVersion(@Query("version") version: String): Call<VersionResponse>
}
