/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.validate;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** custom_validation.xml: the rules that apply, by name (REQUIRED, MODELRELATION, ...). */
@XmlRootElement(name = "validation")
public class ValidationConfig {

	@XmlElement(name = "rule")
	public List<String> rules = new ArrayList<String>();
}
