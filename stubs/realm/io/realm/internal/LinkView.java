package io.realm.internal;

import java.util.List;

/** Stand-in for Realm 0.87's LinkView: one cell's list of links to rows of the target table. */
public class LinkView {
    private final Table target;
    private final List<Long> links;

    LinkView(Table target, List<Long> links) {
        this.target = target;
        this.links = links;
    }

    public void clear() {
        links.clear();
    }

    public void add(long rowIndex) {
        links.add(rowIndex);
    }

    public long size() {
        return links.size();
    }

    public Row getUncheckedRow(long pos) {
        return target.getUncheckedRow(links.get((int) pos));
    }
}
