/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.validate;

import cn.valbetor.ltts.base.frw.model.util.ModelPropertyDescriptor;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelRelation;
import cn.valbetor.ltts.frw.model.util.ModelObjectLocator;
import cn.valbetor.ltts.frw.model.util.ModelObjectPartnerAware;
import cn.valbetor.ltts.frw.model.util.ModelUtil;
import cn.valbetor.ltts.frw.model.util.XmlConfigManager;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Checks models by the rules their fields are marked with. REQUIRED: the property must not be
 * empty; MODELRELATION: a relation's id must name a model; MATCHFILENAME: a top model's id must be
 * its file name's first part. The other rules mark no field of the stand-in's models.
 */
public class ValidationManager {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Required {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Rule {
	}

	public static final Class<? extends Annotation> REQUIRED = Required.class;
	public static final Class<? extends Annotation> MODELRELATION = ModelRelation.class;
	public static final Class<? extends Annotation> MATCHFILENAME = MatchFileName.class;
	public static final Class<? extends Annotation> PATTERN = Rule.class;
	public static final Class<? extends Annotation> NAMERELATION = Rule.class;
	public static final Class<? extends Annotation> LOCALUNIQUE = Rule.class;
	public static final Class<? extends Annotation> EXPRESSION = Rule.class;
	public static final Class<? extends Annotation> EMPTY = Rule.class;
	public static final Class<? extends Annotation> GLOBALUNIQUE = Rule.class;

	@Retention(RetentionPolicy.RUNTIME)
	public @interface MatchFileName {
	}

	private static final ValidationManager instance = new ValidationManager();

	private ValidationConfig config;

	public static ValidationManager get() {
		return instance;
	}

	public void loadConfig(InputStream in) throws JAXBException {
		config = (ValidationConfig) JAXBContext.newInstance(ValidationConfig.class).createUnmarshaller().unmarshal(in);
	}

	public static class Result {
		private final List<ValidationError> errors = new ArrayList<ValidationError>();

		public List<ValidationError> getErrors() {
			return errors;
		}
	}

	private boolean applies(Class<?>[] validators, Class<? extends Annotation> rule, String name) {
		return Arrays.asList(validators).contains(rule) && (config == null || config.rules.contains(name));
	}

	public Result validateModel(Object model, boolean stopOnFirst, Class<?>[] validators) {
		Result result = new Result();
		try {
			if (applies(validators, MATCHFILENAME, "MATCHFILENAME") && model instanceof ModelFileAware) {
				ModelFileAware top = (ModelFileAware) model;
				String name = top.getModelFile().getFileName();
				if (!name.split("\\.")[0].equals(top.getId()))
					result.errors.add(new ValidationError(locator(model, "id"), "id " + top.getId() + " does not match the file name " + name));
			}
			check(model, validators, result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	private void check(Object model, Class<?>[] validators, Result result) throws Exception {
		Class<?> type = ModelUtil.getOriginalClass(model.getClass());
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Required.class) && applies(validators, REQUIRED, "REQUIRED")) {
					Object value = read(model, type, f.getName());
					if (value == null || value.toString().trim().length() == 0)
						result.errors.add(new ValidationError(locator(model, f.getName()), f.getName() + " is required"));
				}
				if (f.isAnnotationPresent(ModelRelation.class) && applies(validators, MODELRELATION, "MODELRELATION")) {
					String idProperty = f.getAnnotation(ModelRelation.class).propertyName();
					Object id = read(model, type, idProperty);
					if (id != null && read(model, type, f.getName()) == null)
						result.errors.add(new ValidationError(locator(model, idProperty), idProperty + " " + id + " names no model"));
				}
			}
		}
		for (Object child : XmlConfigManager.children(model))
			check(child, validators, result);
	}

	private static Object read(Object model, Class<?> type, String property) throws Exception {
		return ModelPropertyDescriptor.findGetter(type, property).invoke(model);
	}

	/** Where property was set in the file, else where the object starts; line 0 when unknown. */
	private static Locator locator(Object model, String property) {
		Locator l = null;
		if (model instanceof ModelObjectPartnerAware) {
			ModelObjectLocator ml = ((ModelObjectPartnerAware) model).getModelObjectPartner().getLocator();
			l = ml.getEndLocatorByField().containsKey(property) ? ml.getEndLocatorByField().get(property) : ml.getStartElementEndLocator();
		}
		return l != null ? l : new LocatorImpl();
	}
}
