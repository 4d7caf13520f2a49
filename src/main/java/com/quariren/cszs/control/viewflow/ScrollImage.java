/*
 * Serializable holder for one scrolling image's URL, set by the constructor, plus an optional
 * guide id.
 */
package com.quariren.cszs.control.viewflow;

import com.quariren.cszs.entity.BaseObject;

public class ScrollImage extends BaseObject {
	private static final long serialVersionUID = 1L;
    public String GuideId;
    public String ImageUrl;
    
    public ScrollImage(String imgUrl)
    {
    	ImageUrl=imgUrl;
    }
}
