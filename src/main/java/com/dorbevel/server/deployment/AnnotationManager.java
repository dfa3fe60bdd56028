/*
 * Collects the annotated fields and methods of a class and its superclasses, stopping before
 * Object, and splits them into instance and static lists. The lists are keyed by class name. Each
 * getter first calls parse, which fills the four maps once per name and reuses them on later
 * calls. Two different classes with the same name therefore share one entry.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.util.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows for saving the Annotations parsed out of a class.
 */
public class AnnotationManager
{
  /**
   * The getters return these stored lists themselves, so a caller that changes a list changes the
   * cache.
   */
  Map<String,List<Field>> fields = new HashMap<String,List<Field>>();

  Map<String,List<Method>> methods = new HashMap<String,List<Method>>();

  Map<String,List<Field>> staticFields = new HashMap<String,List<Field>>();

  Map<String,List<Method>> staticMethods = new HashMap<String,List<Method>>();

  private final String OBJECT_CLASS_NAME = java.lang.Object.class.getName();

  public AnnotationManager()
  {
  }
  
  public List<Field> getFields(Class baseClass)
  {
    parse(baseClass);

    return fields.get(baseClass.getName());
  }

  public List<Method> getMethods(Class baseClass)
  {
    parse(baseClass);

    return methods.get(baseClass.getName());
  }

  public List<Field> getStaticFields(Class baseClass)
  {
    parse(baseClass);

    return staticFields.get(baseClass.getName());
  }

  public List<Method> getStaticMethods(Class baseClass)
  {
    parse(baseClass);

    return staticMethods.get(baseClass.getName());
  }



  /**
   * Walks from baseClass up the superclass chain. Fields are appended, so subclass fields come
   * first. Methods are inserted at index 0, so superclass methods end up ahead of subclass ones.
   */
  protected void parse(Class baseClass)
  {
    if(isParsed(baseClass))
      return;    

    // Creating the empty lists before the walk also marks the class as parsed for later calls.
    initialize(baseClass);

    // Retrieve all objects
    List<Field> fieldList = fields.get(baseClass.getName());
    List<Method> methodList = methods.get(baseClass.getName());
    List<Field> staticFieldList = staticFields.get(baseClass.getName());
    List<Method> staticMethodList = staticMethods.get(baseClass.getName());

    // Parse the current class and all super classes
    Class tempClass = baseClass;
    // The loop also ends when getSuperclass returns null, as it does for an interface.
    while (tempClass != null && !tempClass.getName().equals(OBJECT_CLASS_NAME))
    {

      // Get declared fields
      Field[] tmpFields = tempClass.getDeclaredFields();

      for(Field field : tmpFields)
      {
        // Only members carrying at least one annotation are kept.
        if (field.getAnnotations().length > 0) 
        {
          if (Modifier.isStatic(field.getModifiers())) 
          {
            staticFieldList.add(field);
          }
          else 
          {
            fieldList.add(field);
          }
        } 
      }

      Method[] tmpMethods = tempClass.getDeclaredMethods();

      for (Method method : tmpMethods) 
      {
        if (method.getAnnotations().length > 0) {
          if (Modifier.isStatic(method.getModifiers())) {
            staticMethodList.add(0, method);
          }
          else if (Modifier.isPrivate(method.getModifiers())) {
            methodList.add(0, method);
          }
          else {                          
            // Private methods skip this check because they cannot be overridden. Other instance
            // methods are dropped when ClassUtils.isMethodOverridden reports true for baseClass.
            if (!ClassUtils.isMethodOverridden(baseClass, method)) {
              methodList.add(0, method);
            }
          }                    
        }
      }

      tempClass = tempClass.getSuperclass();
    }                
  }

  protected void initialize(Class cls)
  {
    fields.put(cls.getName(), new ArrayList<Field>());
    methods.put(cls.getName(), new ArrayList<Method>());
    staticFields.put(cls.getName(), new ArrayList<Field>());
    staticMethods.put(cls.getName(), new ArrayList<Method>());    
  }
       
  protected boolean isParsed(Class cls)
  {
    // Any one of the four entries counts, since initialize always adds all four together.
    return (fields.get(cls.getName()) != null ||
       methods.get(cls.getName()) != null ||
       staticFields.get(cls.getName()) != null ||
       staticMethods.get(cls.getName()) != null);
  }
    
}
