package com.ixtalio;

public final class R {
    private R() {}
    
    public static final class raw {
        private raw() {}

        public static final int ixtalio_classes = 0x7f080000;
    }
}
