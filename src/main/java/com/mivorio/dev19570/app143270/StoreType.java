/*
 * Lists the app stores with integer codes; getDefault returns the first constant whose code is 0,
 * falling back to GOOGLE_PLAY, and with the codes as given that is always GOOGLE_PLAY.
 */
package com.mivorio.dev19570.app143270;

public enum StoreType {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    private StoreType(int code) {
        this.code = code;
    }

    public static StoreType getDefault() {
        StoreType store = GOOGLE_PLAY;
        if(GOOGLE_PLAY.code == 0) {
            store = GOOGLE_PLAY;
        } else if(AMAZON_APP_STORE.code == 0) {
            store = AMAZON_APP_STORE;
        } else if(SAMSUNG_APP_STORE.code == 0) {
            store = SAMSUNG_APP_STORE;
        }

        return store;
    }
}
