/*
 * Gives callers one way to open a module's input stream, from either a file descriptor or a named
 * app asset, and to release the source afterwards with close.
 */
package com.zalneria.poser.module;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ModuleSource implements Closeable
{
	public static ModuleSource createSource(final ParcelFileDescriptor fileDescriptor)
	{
		return new ModuleSource()
		{
			@Override
			public InputStream open() throws IOException
			{
				// Each call opens a new stream on the same descriptor, rewound to its start.
				FileInputStream input = new FileInputStream(fileDescriptor.getFileDescriptor());
				// Streams on one descriptor share its file offset, so without this the next stream
				// could start wherever an earlier read stopped.
				input.getChannel().position(0);
				return input;
			}

			@Override
			public void close() throws IOException
			{
				// Closing the source closes the descriptor, after which open can no longer read
				// from it.
				fileDescriptor.close();
			}
		};
	}
	public static ModuleSource createSource(final AssetManager assets, final String name)
	{
		return new ModuleSource()
		{
			@Override
			public InputStream open() throws IOException
			{
				// Each call gives a new stream, and since closing the source does nothing, each
				// stream must be closed by whoever opens it.
				return assets.open(name);
			}
			@Override
			public void close() throws IOException
			{
				// nothing to release
			}
		};
	}
	@Override
	public abstract void close() throws IOException;
	public abstract InputStream open() throws IOException;
}
