/* Replacement for the DAISY reader library's model: walks a book's headings in reading order (depth first). */
package org.androiddaisyreader.model;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class Navigator {
	private final Deque<Navigable> pending = new ArrayDeque<Navigable>();

	public Navigator(Daisy202Book book) {
		push(book.getChildren());
	}

	public boolean hasNext() {
		return !pending.isEmpty();
	}

	public Navigable next() {
		Navigable next = pending.pop();
		push(next.getChildren());
		return next;
	}

	private void push(List<? extends Navigable> nodes) {
		for (int i = nodes.size() - 1; i >= 0; i--) pending.push(nodes.get(i));
	}
}
