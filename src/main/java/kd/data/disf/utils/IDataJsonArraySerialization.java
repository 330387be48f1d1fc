/*
 * Serializable contract for values held as one Object array through getV and setV.
 */
package kd.data.disf.utils;

import java.io.Serializable;

public interface IDataJsonArraySerialization extends Serializable{
    
    Object[] getV();
    
    void setV(Object[] v);
}
