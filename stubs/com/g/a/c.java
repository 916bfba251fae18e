// com.g.a.c: EventBus 2.x's EventBus under its renamed name; every call goes to the served
// de.greenrobot.event.EventBus.getDefault(), and subscribers keep their onEvent methods.
package com.g.a;

import de.greenrobot.event.EventBus;

public class c {
	private static final c instance = new c();

	/** getDefault */
	public static c a() {
		return instance;
	}

	/** register */
	public void a(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	/** unregister */
	public void d(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	/** post */
	public void e(Object event) {
		EventBus.getDefault().post(event);
	}
}
