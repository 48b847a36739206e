/*
 * Keeps whole files in memory as ByteArrayInputStreams keyed by path, up to 30 files and 2 MiB in
 * total. addFile loads a path once; keys and sizes are parallel lists in insertion order, used to
 * evict the oldest file and to sum the held bytes. getStream rewinds and returns the stored
 * stream.
 */
package com.quavaren.player.animation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class MediaCache {

	private LinkedHashMap cache = new LinkedHashMap(20);
	private List keys = new ArrayList(20);
	private List sizes = new ArrayList(20);
	

	private int totalSize() {
		int total = 0;
        for (int i=0; i<sizes.size(); i++)
        	total += ((Integer) sizes.get(i)).intValue();
        return total;
	}


	private boolean loadFile(final String path) {
		final int maxSize = 2*1024*1024;
		final int maxFiles = 30; 

		// Eviction runs before the file is read, so at 30 entries the oldest is dropped even if
		// this load then fails or is rejected.
		if(this.cache.size() == maxFiles) {
			String firstKey = (String) this.keys.get(0);
			this.cache.remove(firstKey);
			this.keys.remove(0);
			this.sizes.remove(0);
		}
		
		File f = new File(path);
		if(!f.exists())		
			return false;
		byte[] buff = new byte[((int) f.length())];      
		BufferedInputStream bis;
		try {
			bis = new BufferedInputStream(new FileInputStream(f));
			bis.read(buff, 0, buff.length);
			bis.close();
		} catch (IOException e1) {
			return false;
		}      
	   	
		// 2 MiB is 2,097,152 bytes; e.g. 2,000,000 held plus a 200,000-byte file is rejected.
		if(totalSize() + buff.length > maxSize) return false;

		this.cache.put(path, new ByteArrayInputStream(buff));
		this.keys.add(path);
		this.sizes.add(Integer.valueOf(buff.length));
		
		return true;
	}
	
	public final boolean addFile(final String path) {
		// A file already held is not added again, so keys and sizes keep one entry each.
		return contains(path) || loadFile(path);
	}
	
	public final boolean contains(final String path) {
		return this.cache.containsKey(path);
	}
	
	public final InputStream getStream(final String path) { 
		ByteArrayInputStream bais = (ByteArrayInputStream)this.cache.get(path);
		// The same stream instance is returned each time, rewound to its start; an unknown path
		// gives null and reset throws NullPointerException.
		bais.reset();
		return (InputStream) this.cache.get(path);
	}
}
