/*
 * Creates model objects either plainly through the superclass or, when
 * XmlConfigManager.autoFirePropertyChangeEvent is set, as cglib subclasses that fire property
 * change events. Each proxy gets its own notifier wrapping a freshly created partner. Setters fire
 * an event carrying the old and new values. Getters may resolve a null relation lazily, may turn
 * empty lists or blank strings into null, and wrap returned lists so that list mutations also fire
 * events. Notifier and partner interface calls are dispatched to the notifier, and OwnerAware
 * calls, when the class lacks that interface, go to a per-proxy owner holder.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.base.frw.model.util.ModelPropertyDescriptor;
import cn.valbetor.ltts.base.util.ClassUtils;
import cn.valbetor.ltts.base.util.JaxbUtil;
import cn.valbetor.ltts.frw.model.ModelObjectCreator;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.OwnerAware;
import cn.valbetor.ltts.frw.model.PropertyChangeEventNotifier;
import cn.valbetor.ltts.frw.model.util.DefaultModelObjectPartner;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;
import cn.valbetor.ltts.frw.model.util.ModelObjectPartner;
import cn.valbetor.ltts.frw.model.util.ModelObjectPartnerAware;
import cn.valbetor.ltts.frw.model.util.XmlConfigManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.bind.annotation.XmlTransient;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Dispatcher;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public final class AntProxyModelObjectCreator extends ModelObjectCreator {

	/**
	 * Instantiated by reflection for every proxy, so it needs an accessible no-argument
	 * constructor. Changing it affects only proxies created afterwards.
	 */
	public static Class<? extends ModelObjectPartner> ModelObjectPartnerClass = DefaultModelObjectPartner.class;

	/**
	 * Weak keys let these per-Method and per-Field memo maps drop their entries once the
	 * reflective objects are no longer referenced; they are synchronized, since every proxy shares
	 * them.
	 */
	final static Map<Method, Boolean> isSetterMethodCache = Collections.synchronizedMap(new WeakHashMap<Method, Boolean>());

	final static Map<Method, Boolean> isGetterMethodCache = Collections.synchronizedMap(new WeakHashMap<Method, Boolean>());

	final static Map<Field, Boolean> isModelRelationCache = Collections.synchronizedMap(new WeakHashMap<Field, Boolean>());

	/**
	 * Check-then-put without a lock: two threads may both compute the answer, but both store the
	 * same value for the same field.
	 */
	static boolean isModelRelation(ModelPropertyDescriptor fieldDesc){
		Boolean ret = isModelRelationCache.get(fieldDesc.getField());

		if (ret != null)
			return ret;

		ret = fieldDesc.isAnnotationPresent(ModelRelation.class);

		isModelRelationCache.put(fieldDesc.getField(), ret);

		return ret;
	}
	/**
	 * When cloning throws, the original object itself is returned, so callers may get back the
	 * very instance they passed in.
	 */
	public <T> T cloneModel(T t) {
		try {
			return (T) ModelFactoryUtil.clone(t);
		} catch (Exception e) {
			return t;
		}
	}

	/**
	 * Same memo pattern as isModelRelation, over ClassUtils.isSetterMethod.
	 */
	static boolean isSetterMethod(Method method) {
		Boolean ret = isSetterMethodCache.get(method);

		if (ret != null)
			return ret;

		ret = ClassUtils.isSetterMethod(method);

		isSetterMethodCache.put(method, ret);

		return ret;
	}

	static boolean isGetterMethod(Method method) {
		Boolean ret = isGetterMethodCache.get(method);

		if (ret != null)
			return ret;

		ret = ClassUtils.isGetterMethod(method);

		isGetterMethodCache.put(method, ret);

		return ret;
	}
	public <T> T create(final Class<T> t) {
		// The flag is read on every call, so changing it affects only objects created afterwards.
		if (XmlConfigManager.autoFirePropertyChangeEvent)
			return createProxy(t);
		else
			return super.create(t);
	}

	/**
	 * The proxy's getModelObjectPartner call is dispatched to the notifier. This therefore binds
	 * the notifier's partner to the proxy, which processGet later checks.
	 */
	public <T> T createProxy(Class<T> targetClass) {
		T ret = createProxyByCglib(targetClass);

		((ModelObjectPartnerAware) ret).getModelObjectPartner().setSource(ret);

		return ret;

	}

	protected Object afterCreateProxy(Object ret) {
		return ret ;
	}

	protected ModelObjectPartner createModelObjectPartner(){
		try {
			return ModelObjectPartnerClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Error to create Model Partner",e);
		}
	}
	/**
	 * Callback positions match the indexes returned by the filter: 0 is the interceptor, 1 the
	 * notifier dispatcher, 2 the owner dispatcher. When the target already implements OwnerAware,
	 * that interface is not added and only two callbacks are supplied.
	 */
	private <T> T createProxyByCglib(final Class<T> targetClass) {
		final DefaultPropertyChangeEventNotifier notifier = new DefaultPropertyChangeEventNotifier(createModelObjectPartner());

		Enhancer enhancer = new Enhancer();

		// With caching on, cglib reuses a generated class for an equal configuration instead of
		// generating a new one on each call.
		enhancer.setUseCache(true);

		enhancer.setSuperclass(targetClass);

		if (OwnerAware.class.isAssignableFrom(targetClass)) {
			enhancer.setInterfaces(new Class[]{PropertyChangeEventNotifier.class, ModelObjectPartnerAware.class});
			enhancer.setCallbackFilter(new Cglib.PropertyChangeEventNotifierCallbackFilter());
			enhancer.setCallbacks(new Callback[]{new PropertyChangeEventNotifierMethodInterceptor(notifier),
					new Cglib.PropertyChangeEventNotifierDispatcher(notifier)});
		} else {
			enhancer.setInterfaces(new Class[]{PropertyChangeEventNotifier.class, ModelObjectPartnerAware.class, OwnerAware.class});
			enhancer.setCallbackFilter(new Cglib.PropertyChangeEventNotifierCallbackFilter());
			enhancer.setCallbacks(new Callback[]{new PropertyChangeEventNotifierMethodInterceptor(notifier),
					new Cglib.PropertyChangeEventNotifierDispatcher(notifier), new Cglib.OwnerAwareDispatcher()});
		}

		// enhancer.create builds the instance through the target's no-argument constructor.
		return (T) enhancer.create();
	}

	private static final class PropertyChangeEventNotifierMethodInterceptor implements MethodInterceptor {
		private final DefaultPropertyChangeEventNotifier notifier;

		private PropertyChangeEventNotifierMethodInterceptor(DefaultPropertyChangeEventNotifier notifier) {
			this.notifier = notifier;
		}

		public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
			return process(obj, method, args, proxy);
		}

		private Object process(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
			if (isSetterMethod(method)) {

				ModelPropertyDescriptor mpd = ModelPropertyDescriptor.get(method, false);

				if (XmlConfigManager.isGetFieldLocation())
					notifier.getModelObjectPartner().getLocator().getEndLocatorByField().put(mpd.getProperty(), JaxbUtil.getLocator());

				// Read before the setter runs; reading it afterwards would report the new value as
				// the old one.
				Object old = mpd.getProperty(obj);

				Object ret = proxy.invokeSuper(obj, args);

				notifier.firePropertyChange(obj, mpd.getProperty(), old, args[0]);

				return ret;
			} else if (isGetterMethod(method)) {
				return processGet(obj, method, args, proxy);
			} else {
				return proxy.invokeSuper(obj, args);
			}
		}

		/**
		 * Steps run in order: read the raw value, replace a null with a lazily resolved relation,
		 * null out empty values, then wrap lists. A resolved relation returns early, so it is
		 * neither nulled nor wrapped.
		 */
		Object processGet(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {

			Object ret = proxy.invokeSuper(obj, args);

			if (ret == null && XmlConfigManager.isLazyResolveModelRelation()) {

				ModelPropertyDescriptor field = ModelPropertyDescriptor.get(method, true);
				if (field.getField() != null && isModelRelation(field)) {
					// The partner has to be bound to this very proxy; a partner bound to any other
					// object throws here.
					if (notifier.getModelObjectPartner().getSource() != obj)
						throw new IllegalArgumentException(obj + " -- " + notifier.getModelObjectPartner().getSource());

					return notifier.getModelObjectPartner().getRelation(field);
				}
			}

			if (ret == null)
				return null;

			// Example: an empty List, or a String of only spaces such as " ", comes back as null.
			// Only getters declared to return exactly List or String are checked, not subtypes
			// such as ArrayList.
			if (XmlConfigManager.isEmptyPropertyToNull()) {
				// 处理空List
				if (method.getReturnType() == List.class) {
					if (((List<?>) ret).isEmpty())
						return null;
				} else {
					// 处理空字符串
					if (method.getReturnType() == String.class && ((String) ret).trim().length() == 0)
						return null;
				}
			}

			// A list that is already wrapped is returned as is, since wrapping it again would fire
			// every event twice.
			if (ret instanceof ListPropertyChangeEventNotifier)
				return ret;

			// A new wrapper is built on each get. It writes through to the stored list, so changes
			// made through it reach the model.
			if (method.getReturnType() == List.class)
				return new ListPropertyChangeEventNotifier(obj,ModelPropertyDescriptor.get(method, true).getProperty(), (List<?>) ret, notifier);
			else
				return ret;
		}
	}

	private static final class Cglib {

		private static final class PropertyChangeEventNotifierCallbackFilter implements CallbackFilter {
			public int accept(Method method) {
				if (method.getDeclaringClass() == PropertyChangeEventNotifier.class || method.getDeclaringClass() == ModelObjectPartnerAware.class)
					return 1;
				else if (method.getDeclaringClass() == OwnerAware.class)
					return 2;
				else
					return 0;
			}

			/**
			 * The constant hashCode and type-only equals make every filter instance equal. That
			 * lets cglib's class cache match the fresh filter created for each proxy.
			 */
			public int hashCode() {
				return 0;
			}

			public boolean equals(Object o) {
				return o instanceof PropertyChangeEventNotifierCallbackFilter;
			}
		}

		private static class PropertyChangeEventNotifierDispatcher implements Dispatcher {
			private final DefaultPropertyChangeEventNotifier notifier;

			private PropertyChangeEventNotifierDispatcher(DefaultPropertyChangeEventNotifier notifier) {
				this.notifier = notifier;
			}

			/**
			 * Returns the same notifier on every dispatched call, so all interface calls on one
			 * proxy share one listener set and one partner.
			 */
			public Object loadObject() throws Exception {
				return notifier;
			}
		}
		/**
		 * A new dispatcher, and with it a new owner holder, is built for each proxy, so owners are
		 * never shared between proxies.
		 */
		private static class OwnerAwareDispatcher implements Dispatcher {
			private final DefaultOwnerAware owner = new DefaultOwnerAware();

			public Object loadObject() throws Exception {
				return owner;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static class ListPropertyChangeEventNotifier<T> implements List<T> {
		private final List<T> delegator;

		private final DefaultPropertyChangeEventNotifier notifier;

		private final Object eventSource;

		private final String property;

		@SuppressWarnings("unchecked")
		public ListPropertyChangeEventNotifier(Object eventSource,String property, List<T> delegator, DefaultPropertyChangeEventNotifier notifier) {
			super();
			this.delegator = delegator;
			this.notifier = notifier;
			this.eventSource = eventSource ;
			this.property = property;
		}

		public int size() {
			return delegator.size();
		}

		public boolean isEmpty() {
			return delegator.isEmpty();
		}

		public boolean contains(Object o) {
			return delegator.contains(o);
		}

		public Iterator<T> iterator() {
			return delegator.iterator();
		}

		public Object[] toArray() {
			return delegator.toArray();
		}

		public <S> S[] toArray(S[] a) {
			return delegator.toArray(a);
		}

		public boolean add(T e) {
			boolean ret = delegator.add(e);

			notifier.firePropertyChange(eventSource, property, this, e);

			return ret;

		}

		/**
		 * Fires whether or not o was present, as add and the bulk methods also fire regardless of
		 * their result.
		 */
		public boolean remove(Object o) {
			boolean ret = delegator.remove(o);

			notifier.firePropertyChange(eventSource,property, this, o);

			return ret;
		}

		public boolean containsAll(Collection<?> c) {
			return delegator.containsAll(c);
		}

		public boolean addAll(Collection<? extends T> c) {
			boolean ret = delegator.addAll(c);

			notifier.firePropertyChange(eventSource,property, this, c);

			return ret;
		}

		public boolean addAll(int index, Collection<? extends T> c) {
			boolean ret = delegator.addAll(index, c);

			notifier.firePropertyChange(eventSource,property, this, c);

			return ret;
		}

		public boolean removeAll(Collection<?> c) {
			boolean ret = delegator.removeAll(c);

			notifier.firePropertyChange(eventSource, property, this, c);

			return ret;
		}

		public boolean retainAll(Collection<?> c) {
			boolean ret = delegator.retainAll(c);

			notifier.firePropertyChange(eventSource,property, this, c);

			return ret;
		}

		public void clear() {
			delegator.clear();

			notifier.firePropertyChange(eventSource,property, this, null);

		}

		public T get(int index) {
			return delegator.get(index);
		}

		public T set(int index, T element) {
			T ret = delegator.set(index, element);

			notifier.firePropertyChange(eventSource, property, this, element);

			return ret;
		}

		public void add(int index, T element) {
			delegator.add(index, element);

			notifier.firePropertyChange(eventSource,property, this, element);
		}

		public T remove(int index) {
			T ret = delegator.remove(index);

			notifier.firePropertyChange(eventSource, property, this, index);

			return ret;
		}

		public int indexOf(Object o) {
			return delegator.indexOf(o);
		}

		public int lastIndexOf(Object o) {
			return delegator.lastIndexOf(o);
		}

		public ListIterator<T> listIterator() {
			return delegator.listIterator();
		}

		public ListIterator<T> listIterator(int index) {
			return delegator.listIterator(index);
		}

		public List<T> subList(int fromIndex, int toIndex) {
			return delegator.subList(fromIndex, toIndex);
		}
	}

	/**
	 * Marked XmlTransient so that JAXB does not map the owner.
	 */
	private static class DefaultOwnerAware implements OwnerAware<Object> {

		@XmlTransient
		private Object owner;

		public Object getOwner() {
			return owner;
		}

		public void setOwner(Object owner) {
			this.owner = owner;
		}

	}
	/**
	 * The support object uses the notifier as its bean, but each event names the model proxy as
	 * its source, so listeners see the proxy. PropertyChangeSupport drops an event whose old and
	 * new values are equal and non-null, so setting a property to an equal value notifies no one.
	 */
	private static class DefaultPropertyChangeEventNotifier implements PropertyChangeEventNotifier, ModelObjectPartnerAware {

		private final PropertyChangeSupport delegator;

		private final ModelObjectPartner partner;

		public DefaultPropertyChangeEventNotifier(ModelObjectPartner partner) {
			this.delegator = new PropertyChangeSupport(this);
			this.partner = partner;
		}

		@Override
		public ModelObjectPartner getModelObjectPartner() {
			return partner;
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			delegator.addPropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			delegator.removePropertyChangeListener(listener);
		}

		public PropertyChangeListener[] getPropertyChangeListeners() {
			return delegator.getPropertyChangeListeners();
		}

		public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			delegator.addPropertyChangeListener(propertyName, listener);
		}

		public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			delegator.removePropertyChangeListener(propertyName, listener);
		}

		public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
			return delegator.getPropertyChangeListeners(propertyName);
		}

		public void firePropertyChange(Object source, String propertyName, Object oldValue, Object newValue) {
			delegator.firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
		}
	}



	/**
	 * Walks up the superclass chain and returns the first field with that name, of any visibility.
	 * Once past the top class, clazz is null and NoSuchFieldException is thrown. Interfaces are
	 * not searched.
	 */
	public static Field getDeclaredFieldFromSuper(final Class<?> clazz, final String name) throws NoSuchFieldException, SecurityException {
		if(clazz == null) throw new NoSuchFieldException(name);
		try {
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return getDeclaredFieldFromSuper(clazz.getSuperclass(), name);
		}
	}

}
