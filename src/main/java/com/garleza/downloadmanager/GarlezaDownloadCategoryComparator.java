package com.garleza.downloadmanager;

import java.util.Comparator;

/**
 * Implementation of Comparator to order the GarlezaDownloadCategory by their order value.
 * 
 */
public class GarlezaDownloadCategoryComparator implements Comparator<GarlezaDownloadCategory> {

    /**
     * Singleton of this object.
     */
    public static final GarlezaDownloadCategoryComparator COMPARATOR = new GarlezaDownloadCategoryComparator();

    /**
     * Void constructor to impede the instantiation directly from other object.
     */
    private GarlezaDownloadCategoryComparator() {
        // Use the shared COMPARATOR instance.
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(GarlezaDownloadCategory firstCategory, GarlezaDownloadCategory secondCategory) {
        // Orders run from 0 to 5, so the subtraction cannot overflow. The result is ascending,
        // with CUSTOM first and DEFAULT last.
        return firstCategory.getOrder() - secondCategory.getOrder();
    }
}
