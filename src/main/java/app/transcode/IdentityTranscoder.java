package app.transcode;

import b5.e_2;

import d5.l_2;

/**
 * A simple {@link ResourceTranscoder} that always returns the resource
 * passed to
 * {@link #transcode(l_2, e_2)}.
 */
public final class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    /**
     * Stateless, so this one shared instance can serve any type.
     */
    public static final IdentityTranscoder<?> instance = new IdentityTranscoder<>();

    @Override
    public l_2<Z> transcode(l_2<Z> toTranscode, e_2 options) {
        return toTranscode;
    }
}
