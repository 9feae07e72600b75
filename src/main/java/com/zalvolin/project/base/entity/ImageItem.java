package com.zalvolin.project.base.entity;

/**
 * A picture chosen for a share.
 */
public class ImageItem {
	public String sourcePath;
}
