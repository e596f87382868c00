/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import cn.valbetor.ltts.base.util.ClassUtils;
import cn.valbetor.ltts.base.util.JaxbUtil;
import cn.valbetor.ltts.frw.model.AbstractModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.ModelObjectCreator;
import cn.valbetor.ltts.frw.model.OwnerAware;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes model files. One rule for all models: an element is named after its model class
 * (simple name in lowerCamelCase), an attribute after a simple bean property, a child element named
 * after a property holds that property's object, and a child element named after a class is added to
 * the parent's list of that class. Enums go by constant name, arrays comma-separated.
 */
public class XmlConfigManager {

	public static boolean autoFirePropertyChangeEvent = false;
	public static boolean isSchemaValidate = true;
	private static boolean lazyResolveModelRelation = false;

	private static final Map<String, Class<?>> modelClasses = new HashMap<String, Class<?>>();

	public static boolean isGetFieldLocation() {
		return true;
	}

	public static boolean isLazyResolveModelRelation() {
		return lazyResolveModelRelation;
	}

	public static void setLazyResolveModelRelation(boolean lazy) {
		lazyResolveModelRelation = lazy;
	}

	public static boolean isEmptyPropertyToNull() {
		return false;
	}

	public static void register(Class<?>... types) {
		for (Class<?> type : types)
			modelClasses.put(elementName(type), type);
	}

	static String elementName(Class<?> type) {
		String n = type.getSimpleName();
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	/** Reads the top model of file; null when its root element names no model class. */
	public ModelObject load(ModelFile file) throws Exception {
		InputStream in = file.getInputStream();
		try {
			Reader reader = new Reader();
			SAXParserFactory.newInstance().newSAXParser().parse(in, reader);
			if (reader.top instanceof AbstractModelFileAware)
				((AbstractModelFileAware) reader.top).setModelFile(file);
			return (ModelObject) reader.top;
		} catch (UnknownRoot e) {
			return null;
		} finally {
			JaxbUtil.setLocator(null);
			in.close();
		}
	}

	private static class UnknownRoot extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private static class Reader extends DefaultHandler {
		private static final Object SKIP = new Object();
		private final Deque<Object> stack = new ArrayDeque<Object>();
		Object top;

		@Override
		public void setDocumentLocator(Locator locator) {
			JaxbUtil.setLocator(locator);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
			String name = qName.substring(qName.indexOf(':') + 1);
			try {
				Object parent = stack.peek();
				Object obj;
				if (parent == null) {
					if (!modelClasses.containsKey(name))
						throw new UnknownRoot();
					obj = top = create(modelClasses.get(name), null);
				} else if (parent == SKIP) {
					obj = SKIP;
				} else {
					obj = addChild(parent, name);
				}
				if (obj != SKIP)
					for (int i = 0; i < attrs.getLength(); i++)
						setProperty(obj, attrs.getQName(i), attrs.getValue(i));
				stack.push(obj);
			} catch (SAXException e) {
				throw e;
			} catch (Exception e) {
				throw new SAXException(name + ": " + e.getMessage(), e);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			stack.pop();
		}

		@SuppressWarnings("unchecked")
		private Object addChild(Object parent, String name) throws Exception {
			Class<?> pc = ModelUtil.getOriginalClass(parent.getClass());
			Method setter = setter(pc, name);
			if (setter != null && !isSimple(setter.getParameterTypes()[0])) {
				Object child = create(setter.getParameterTypes()[0], parent);
				setter.invoke(parent, child);
				return child;
			}
			Class<?> type = modelClasses.get(name);
			Method list = type == null ? null : listGetter(pc, type);
			if (list == null)
				return SKIP;
			Object child = create(type, parent);
			((List<Object>) list.invoke(parent)).add(child);
			return child;
		}

		private Object create(Class<?> type, Object owner) {
			Object obj = ModelObjectCreator.instance.create(type);
			if (obj instanceof ModelObjectPartnerAware)
				((ModelObjectPartnerAware) obj).getModelObjectPartner().getLocator().setStartElementEndLocator(JaxbUtil.getLocator());
			if (owner != null && obj instanceof OwnerAware)
				((OwnerAware<Object>) obj).setOwner(owner);
			return obj;
		}
	}

	/** The getter of the list on type whose elements elementType belongs to. */
	static Method listGetter(Class<?> type, Class<?> elementType) {
		for (Method m : type.getMethods()) {
			Type t = m.getGenericReturnType();
			if (m.getParameterTypes().length == 0 && m.getReturnType() == List.class && t instanceof ParameterizedType
					&& setter(type, ClassUtils.getPropertyName(m)) != null) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				if (arg instanceof Class && ((Class<?>) arg).isAssignableFrom(elementType))
					return m;
			}
		}
		return null;
	}

	static Method setter(Class<?> type, String property) {
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : type.getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == 1)
				return m;
		return null;
	}

	static boolean isSimple(Class<?> c) {
		if (c.isArray())
			return isSimple(c.getComponentType());
		return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c.isEnum();
	}

	static void setProperty(Object obj, String name, String text) throws Exception {
		Method m = setter(ModelUtil.getOriginalClass(obj.getClass()), name);
		if (m == null || !isSimple(m.getParameterTypes()[0]))
			throw new IllegalArgumentException("unknown attribute " + name);
		m.invoke(obj, convert(m.getParameterTypes()[0], text));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Class<?> type, String text) {
		if (type.isArray()) {
			String[] parts = text.trim().length() == 0 ? new String[0] : text.split(",");
			Object ret = Array.newInstance(type.getComponentType(), parts.length);
			for (int i = 0; i < parts.length; i++)
				Array.set(ret, i, convert(type.getComponentType(), parts[i].trim()));
			return ret;
		}
		if (type == String.class)
			return text;
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, text.trim());
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(text.trim());
		if (type == Long.class || type == long.class)
			return Long.valueOf(text.trim());
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(text.trim());
		throw new IllegalArgumentException("unsupported type " + type);
	}

	/** The model objects model holds: its list items and its object properties, in property order. */
	public static List<Object> children(Object model) throws Exception {
		List<Object> ret = new ArrayList<Object>();
		for (Method m : getters(ModelUtil.getOriginalClass(model.getClass())).values()) {
			Object value = m.invoke(model);
			if (value instanceof List)
				ret.addAll((List<?>) value);
			else if (value != null && !isSimple(value.getClass()))
				ret.add(value);
		}
		return ret;
	}

	/** The getters of the properties that have a setter, by name, owner and model file left out. */
	private static Map<String, Method> getters(Class<?> type) {
		Map<String, Method> getters = new TreeMap<String, Method>();
		for (Method m : type.getMethods())
			if (ClassUtils.isGetterMethod(m) && setter(type, ClassUtils.getPropertyName(m)) != null)
				getters.put(ClassUtils.getPropertyName(m), m);
		getters.remove("owner");
		getters.remove("modelFile");
		return getters;
	}

	/** Writes model in the format load reads, so it reads back equal. */
	public void save(Object model, OutputStream out) {
		boolean lazy = lazyResolveModelRelation;
		lazyResolveModelRelation = false;
		try {
			Document doc = DocumentHelper.createDocument();
			write(doc.addElement(elementName(ModelUtil.getOriginalClass(model.getClass()))), model);
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(doc);
			writer.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			lazyResolveModelRelation = lazy;
		}
	}

	private void write(Element element, Object model) throws Exception {
		for (Map.Entry<String, Method> e : getters(ModelUtil.getOriginalClass(model.getClass())).entrySet()) {
			Object value = e.getValue().invoke(model);
			if (value == null)
				continue;
			if (value instanceof List) {
				for (Object item : (List<?>) value)
					write(element.addElement(elementName(ModelUtil.getOriginalClass(item.getClass()))), item);
			} else if (isSimple(value.getClass())) {
				element.addAttribute(e.getKey(), toText(value));
			} else {
				write(element.addElement(e.getKey()), value);
			}
		}
	}

	private static String toText(Object value) {
		if (!value.getClass().isArray())
			return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Array.getLength(value); i++)
			sb.append(i == 0 ? "" : ",").append(toText(Array.get(value, i)));
		return sb.toString();
	}
}
