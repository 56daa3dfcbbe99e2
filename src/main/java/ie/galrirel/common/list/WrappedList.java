/*
 * Forwards each list operation to a list held by reference, so changes made through the wrapper or
 * through the wrapped list show in both.
 */
package ie.galrirel.common.list;

import java.util.AbstractList;
import java.util.List;

/**
 * A list that passes every operation through to the list it wraps.
 */
public class WrappedList<E> extends AbstractList<E> {

	private List<E> list;

	public WrappedList(List<E> list) {
		this.list = list;
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public E set(int index, E element) {
		return list.set(index, element);
	}

	@Override
	public void add(int index, E element) {
		list.add(index, element);
		// Only add and remove bump modCount, marking a structural change for the fail-fast
		// iterators of AbstractList; set does not.
		modCount++;
	}

	@Override
	public E remove(int index) {
		modCount++;
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	@Override
	public boolean contains(Object o) {
		return list.contains(o);
	}
}
