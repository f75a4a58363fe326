/*
 * Gives every caller one shared cached thread pool, created when the class loads; the private
 * constructor prevents instances.
 */
package com.teldevio.home.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyExecutorService {

    public static ExecutorService getInstance() {
        return executorService;
    }

    private static ExecutorService executorService = Executors.newCachedThreadPool();
    private MyExecutorService(){}

}
