/*
 * Only get, size, add and clear work here; set and remove throw UnsupportedOperationException from
 * AbstractList, while the real RealmList supports them.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Realm 0.87's RealmList: a managed list over a row's links, or a plain list. */
public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;
    private final List<E> plain;

    public RealmList() {
        this(null, null, null);
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
        plain = view == null ? new ArrayList<E>() : null;
    }

    @Override
    public E get(int location) {
        return plain != null ? plain.get(location) : realm.get(clazz, view.getUncheckedRow(location));
    }

    @Override
    public int size() {
        return plain != null ? plain.size() : (int) view.size();
    }

    @Override
    public boolean add(E object) {
        if (plain != null) {
            return plain.add(object);
        }
        view.add(object.row.getIndex());
        return true;
    }

    @Override
    public void clear() {
        if (plain != null) {
            plain.clear();
        } else {
            view.clear();
        }
    }
}
