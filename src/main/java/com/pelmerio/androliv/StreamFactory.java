/*
 * Opens plain file streams for a path through the IStreamFactory interface, marked as a Guice
 * singleton. An open failure reaches the caller as IOException, and the caller owns and closes the
 * returned stream.
 */
package com.pelmerio.androliv;

import com.google.inject.Singleton;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Singleton
class StreamFactory implements IStreamFactory{

    @Override
    public OutputStream makeFileOutputStream(String path) throws IOException {
        return new FileOutputStream(path);
    }

    @Override
    public InputStream makeFileInputStream(String path) throws IOException{
        return new FileInputStream(path);
    }
}
