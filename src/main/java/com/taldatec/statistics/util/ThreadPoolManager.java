package com.taldatec.statistics.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that every statistics request runs on.
 */
public class ThreadPoolManager {
	public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);
}
