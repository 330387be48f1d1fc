/*
 * Abstract form plugin base that makes each subclass supply its JSON helper, typed to whatever
 * helper subtype the caller expects.
 */
package kd.data.disf.formplugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.data.disf.utils.IDataJsonUtil;

/**
 * <b>标准表单插件扩展，IData定制版。</b>
 */
public abstract class IDataAbstractFormPlugin extends AbstractFormPlugin {

    protected abstract <T extends IDataJsonUtil> T getDataJsonUtil();
}
