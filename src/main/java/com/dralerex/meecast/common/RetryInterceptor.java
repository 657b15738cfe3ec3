package com.dralerex.meecast.common;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 请求重试
 */
public class RetryInterceptor implements Interceptor {
    /**
     * 重试次数
     */
    private int maxRetries;
    /**
     * 间隔时间
     */
    private long retryDelay = 3000;
    /**
     * 重试增长时间
     */
    private long retryIncrement = 5000;

    /**
     * 重试
     */
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }


    /**
     * 执行尝试
     */
    private void executeAttempt(Interceptor.Chain chain, Request request, RetryChain retryChain) throws IOException {
        // Only socket errors and timeouts are swallowed so the loop can retry. Any other
        // IOException leaves the interceptor at once.
        try {
            retryChain.setResponse(chain.proceed(request));
        } catch (SocketException | SocketTimeoutException e) {
            // Do nothing, in order to retry
        }
    }

    /**
     * 创建链接
     */
    private RetryChain createChain(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RetryChain retryChain = new RetryChain(request, maxRetries);
        executeAttempt(chain, request, retryChain);
        return retryChain;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // One attempt is made before the loop, so there are up to maxRetries + 1 calls in all.
        RetryChain retryChain = createChain(chain);

        while (retryChain.shouldRetry()) {
            retryChain.attempts++;
            try {
                // The wait grows by retryIncrement each time: 3000, 8000 and 13000 ms for attempts
                // 1 to 3.
                Thread.sleep(retryDelay + ((retryChain.attempts - 1) * retryIncrement));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            executeAttempt(chain, retryChain.request, retryChain);
        }
        // If every attempt ended in a socket error, one last call is made and its exceptions reach
        // the caller. A response for which isSuccessful() is false is returned as is.
        return retryChain.response != null ? retryChain.response : chain.proceed(chain.request());
    }

    /**
     * 重试链
     */
    static class RetryChain {
        /**
         * 请求
         */
        Request request;
        /**
         * 最大重试次数
         */
        private int maxAttempts;
        /**
         * 重试次数
         */
        volatile int attempts = 0;
        /**
         * 响应值
         */
        Response response;

        /**
         * 重试链
         */
        public RetryChain(Request request, int maxAttempts) {
            this.request = request;
            this.maxAttempts = maxAttempts;
        }

        /**
         * 是否尝试
         */
        public boolean shouldRetry() {
            // Retries while no response passes isSuccessful() and the attempt limit has not been reached.
            return !hasValidResponse() && attempts < maxAttempts;
        }

        /**
         * 是否有有效响应
         */
        public boolean hasValidResponse() {
            return response != null && response.isSuccessful();
        }

        /**
         * 设置响应
         */
        public void setResponse(Response response) {
            // the answer replaced is not returned: close it, freeing its connection
            if (this.response != null) {
                this.response.close();
            }
            this.response = response;
        }
    }
}
