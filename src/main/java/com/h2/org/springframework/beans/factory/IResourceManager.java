package com.h2.org.springframework.beans.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Opens the files a bean context reads.
 */
public interface IResourceManager {

    InputStream getResource(File file) throws IOException;

    InputStream getResource(String name) throws IOException;

    Reader getReader(File file) throws IOException;
}
