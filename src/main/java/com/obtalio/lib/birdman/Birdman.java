package com.obtalio.lib.birdman;

/**
 * Static entry point. setBird must run before any load; until then the calls only print the stack trace.
 */
public class Birdman {

    private static IBird mBird;

    public static synchronized void setBird(IBird bird) {
        mBird = bird;
    }

    private static IBird getBird() throws Exception {
        if (mBird == null) {
            throw new Exception("Birdman need set a bird.");
        }
        return mBird;
    }

    public static void load(BmRequest bmRequest) {
        load(bmRequest, null);
    }

    public static void load(BmRequest bmRequest, BmCallback bmCallback) {
        try {
            getBird().load(bmRequest, bmCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanCache() {
        try {
            getBird().cleanCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
