package app.transcode;

import b5.e_2;

import d5.l_2;

/**
 * An interface for converting one type of resource (Z) to another type of resource (R).
 *
 * @param <Z> The type of object that will be converted from.
 * @param <R> The type of object that will be converted to.
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * Transcode the given resource.
     *
     * @param toTranscode The resource to transcode.
     * @param options     The options configuring this transcode operation.
     * @return The transcoded resource.
     */
    l_2<R> transcode(l_2<Z> toTranscode, e_2 options);
}
