package com.lanrofen.gateway.webapi.core.representation;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class to support JSON conventions for returning collections of
 * values. Currently we return a wrapped List.
 * 
 */
public abstract class AbstractCollection<T extends AbstractValueObject> extends AbstractValueObject {

	private final List<T> content;
	private final String message;

	public AbstractCollection(List<T> content) {
		this(content, null);
	}

	public AbstractCollection(List<T> content, String message) {
		// Copies the caller's list, so later changes to that list do not reach this collection. A
		// null list gives an empty collection.
		this.content = new ArrayList<>();
		if (content != null) {
			this.content.addAll(content);
		}
		this.message = message;
	}

	public List<T> getContent() {
		return Collections.unmodifiableList(content);
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Creates the links of every item in the collection.
	 * @see AbstractValueObject#createLinks(WebApiTransaction)
	 */
	@Override
	public void createLinks(WebApiTransaction webApiTransaction) {
		// Links are created only on the items. The collection itself gets no link here.
		for (T item : getContent()) {
			item.createLinks(webApiTransaction);
		}
	}
}
