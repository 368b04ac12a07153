package com.pelmerio.androliv;

import com.google.inject.ImplementedBy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens file streams by path; RoboGuice hands out a StreamFactory for it.
 */
@ImplementedBy(StreamFactory.class)
public interface IStreamFactory {
    OutputStream makeFileOutputStream(String path) throws IOException;

    InputStream makeFileInputStream(String path) throws IOException;
}
