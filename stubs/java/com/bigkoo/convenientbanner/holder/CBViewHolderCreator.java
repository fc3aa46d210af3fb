// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner 2.0.x), not served by any registry: only the members this app calls.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    /** Returns a new {@link Holder} for one page. */
    Object createHolder();
}
