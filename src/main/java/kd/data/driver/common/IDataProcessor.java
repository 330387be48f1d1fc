/*
 * Describes a processing step that takes positional Object parameters and returns a typed result.
 * The parameters are declared by parallel arrays of names and types. The default methods turn
 * those arrays into ordered name/type entries or a name template map. They also check a parameter
 * list against the declared types, returning the 1-based position of the first problem, or -1 when
 * every parameter fits.
 */
package kd.data.driver.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.data.disf.model.impl.IDataMapEntry;

public interface IDataProcessor<T> {

  T process(Object... params);

  void setDataOutputProcessor(IDataProcessor dataOutputProcessor);

  Class[] getInputParamTypes();

  String[] getInputParamNames();

  Class<T> getOutputDataType();

  default List<Map.Entry<String, Class>> getInputParams() {
    Class[] classTypes = getInputParamTypes();
    String[] names = getInputParamNames();
    if (classTypes == null || names == null) {
      return Collections.emptyList();
    }
    // Names and types are paired by position, so arrays of different lengths throw rather than
    // attach a name to the wrong type.
    if (classTypes.length != names.length) {
      throw new IllegalArgumentException(String.format("Input Parameter Name[%s] and Class Type[%s] Count is not matched!", names.length, classTypes.length));
    }
    List<Map.Entry<String, Class>> resultList = new LinkedList<>();
    for (int i = 0; i < classTypes.length; i++) {
      resultList.add(new IDataMapEntry<>(names[i], classTypes[i]));
    }
    return resultList;
  }

  default Map<String, Object> getInputParamTemplateMap() {
    String[] names = getInputParamNames();
    if (names == null || names.length <= 0) {
      return Collections.emptyMap();
    }
    // LinkedHashMap keeps declaration order; every value starts as null for the caller to fill.
    Map<String, Object> resultMap = new LinkedHashMap<>(names.length);
    for (String n : names) {
      resultMap.put(n, null);
    }
    return resultMap;
  }

  default int validateInputParamType(Class... paramClassTypes) {
    Class[] requiredInputs = getInputParamTypes();
    if (paramClassTypes == null || paramClassTypes.length < requiredInputs.length) {
      // A null array reports 0. A short list reports its length plus one: 2 types given for 3
      // required gives 3, the first missing position. Types beyond the required count are not
      // checked.
      return paramClassTypes == null ? 0 : paramClassTypes.length + 1;
    }
    for (int i = 0; i < requiredInputs.length; i++) {
      if (!requiredInputs[i].isAssignableFrom(paramClassTypes[i])) {
        return i + 1;
      }
    }
    return -1;
  }

  default int validateInputParams(boolean throwException, Object... params) {
    Class[] requiredInputs = getInputParamTypes();
    if (params == null || params.length < requiredInputs.length) {
      int missingIdx = params == null ? 0 : params.length + 1;
      if (throwException) {
        throw new IllegalArgumentException(String.format("Missing Params from param[%s]. Params=%s", missingIdx, Arrays.deepToString(params)));
      }
      return missingIdx;
    }
    int errorIdx = -1;
    for (int i = 0; i < requiredInputs.length; i++) {
      // A null value is rejected only for a primitive declared type; a non-null value must be
      // assignable to the declared class.
      if ((params[i] == null && requiredInputs[i].isPrimitive())
          || (params[i] != null && !requiredInputs[i].isAssignableFrom(params[i].getClass()))) {
        errorIdx = i + 1;
        break;
      }
    }
    // errorIdx stays -1 when every parameter passes, so the exception is thrown only on a real
    // mismatch.
    if (errorIdx >= 0 && throwException) {
      throw new IllegalArgumentException(String.format("Invalid Param Type on param[%s]. Params=%s", errorIdx, Arrays.deepToString(params)));
    }
    return errorIdx;
  }

  default Object updateProcessor(Object... params) {
    // The default update does nothing and reports success with Boolean.TRUE.
    return Boolean.TRUE;
  }
}
