/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.designer.dao.FormTemplateFactory:
 * creates form model templates: a form with a root layout, and an entity whose root is a BillEntity for bill models; serializing keeps the metadata object itself in the map under "meta".
 */
package kd.bos.designer.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.Uuid8;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

public class FormTemplateFactory {

	public static IFormTemplate createTemplate(String modelType) {
		return new IFormTemplate() {
			@Override
			public FormMetadata getFormMetadata() {
				FormAp rootAp = new FormAp();
				rootAp.setId(Uuid8.generateShortUuid());
				FormMetadata formMeta = new FormMetadata(rootAp);
				formMeta.setId(Uuid8.generateShortUuid());
				return formMeta;
			}

			@Override
			public EntityMetadata getEntityMetadata() {
				return new EntityMetadata("BillFormModel".equals(modelType) ? new BillEntity() : new MainEntity());
			}

			@Override
			public Map<String, Object> serializeToMap(AbstractElement meta) {
				Map<String, Object> result = new HashMap<>();
				result.put("meta", meta);
				return result;
			}
		};
	}
}
