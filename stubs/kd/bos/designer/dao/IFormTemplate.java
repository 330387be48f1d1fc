/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.designer.dao.IFormTemplate:
 * a form model template that creates fresh form and entity metadata.
 */
package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public interface IFormTemplate {

	FormMetadata getFormMetadata();

	EntityMetadata getEntityMetadata();

	Map<String, Object> serializeToMap(AbstractElement meta);
}
