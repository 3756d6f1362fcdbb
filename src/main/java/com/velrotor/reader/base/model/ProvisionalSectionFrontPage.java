package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.List;

/** The front page of one section of a provisional: its page number and its image sizes. */
public class ProvisionalSectionFrontPage implements Serializable {
    private int pageNumber;
    private List<ProvisionalImage> images;

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * May be null; findImageWithHighestResolution() allows for that.
     */
    public List<ProvisionalImage> getImages() {
        return images;
    }

    /** The image with the most pixels, or null when there is none. */
    public ProvisionalImage findImageWithHighestResolution() {
        ProvisionalImage best = null;
        if (images != null) {
            for (ProvisionalImage image : images) {
                // Pixels are counted as long so that e.g. 50000 × 50000 = 2.5 billion doesn't
                // overflow int. Null entries are skipped, and on a tie the earlier image stays.
                if (image != null && (best == null || (long) image.getWidth() * image.getHeight() > (long) best.getWidth() * best.getHeight())) {
                    best = image;
                }
            }
        }
        return best;
    }
}
