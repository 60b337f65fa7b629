/*
 * Retrofit interface of two form-encoded POSTs. One fetches a test's questions into a
 * TestResponse; the other sends the chosen answers and gets back a SubmitResultResponse. Both send
 * the user id, test id and reg_id as form fields.
 */
package com.nortazo.model;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app server's calls, relative to Urls.BASEURL.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("getTestQuestions")
    Call<TestResponse> getTestQuestions(@Field("user_id") String userId, @Field("test_id") String testId, @Field("reg_id") String regId);

    /**
     * answers is "questionId#answer|questionId#answer...", answer 0 for an unanswered question.
     */
    @FormUrlEncoded
    @POST("submitAnswers")
    Call<SubmitResultResponse> submitAnswers(@Field("user_id") String userId, @Field("test_id") String testId, @Field("answers") String answers, @Field("reg_id") String regId);
}
