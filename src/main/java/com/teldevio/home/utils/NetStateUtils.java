package com.teldevio.home.utils;

import java.io.IOException;

public class NetStateUtils {

    /**
     * Whether the host answers one ping within a few seconds. It blocks, so call it off the main
     * thread.
     */
    public static boolean ping(String host) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "3", host});
            return process.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
