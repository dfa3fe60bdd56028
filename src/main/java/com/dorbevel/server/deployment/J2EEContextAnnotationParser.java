package com.dorbevel.server.deployment;

import com.dorbevel.server.ejb.deployment.EJBReference;
import com.dorbevel.server.ejb.deployment.PersistenceContextReference;
import com.dorbevel.server.ejb.deployment.PersistenceUnitReference;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.EJBs;
import javax.jws.WebService;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.PersistenceContexts;
import javax.persistence.PersistenceProperty;
import javax.persistence.PersistenceUnit;
import javax.persistence.PersistenceUnits;
import javax.xml.ws.WebServiceRef;

import oracle.j2ee.deployment.AnnotationParsingMessages;
import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;
import oracle.oc4j.configuration.J2EEContextConfigDelegate;

public class J2EEContextAnnotationParser {
  public static final Class EJB_ANNOTATION = EJB.class;
  public static final Class EJBS_ANNOTATION = EJBs.class;

  public static final Class RESOURCE_ANNOTATION = Resource.class;
  public static final Class RESOURCES_ANNOTATION = Resources.class;

  public static final Class PERSISTENCE_UNIT_ANNOTATION = PersistenceUnit.class;
  public static final Class PERSISTENCE_UNITS_ANNOTATION = PersistenceUnits.class;
  public static final Class PERSISTENCE_CONTEXT_ANNOTATION = PersistenceContext.class;
  public static final Class PERSISTENCE_CONTEXTS_ANNOTATION = PersistenceContexts.class;

  public static final Class WEBSERVICE_REF_ANNOTATION = WebServiceRef.class;

  AnnotationManager annotationMgr;
  /**
   * True only while parseStaticInjection runs. Field and method parsing read it to reject
   * persistence injection into static members.
   */
  boolean isStaticInjectionParsing = false;

  public J2EEContextAnnotationParser() {
    annotationMgr = new AnnotationManager();
  }

  public J2EEContextAnnotationParser(AnnotationManager annotMgr) {
    annotationMgr = annotMgr;
  }

  public void parse(J2EEContextConfigDelegate config, Class baseClass)
      throws InstantiationException {
    parseClassLevelAnnotations(config, baseClass);

    // Class-level declarations are parsed before fields and methods. This lets injected members
    // reuse names already registered by class-level @EJB or @Resource.
    for (Field field : annotationMgr.getFields(baseClass)) parseInjectedField(config, field);
    for (Method method : annotationMgr.getMethods(baseClass))
      parseInjectedMethod(config, method);
  }

  public void parseStaticInjection(J2EEContextConfigDelegate config, Class baseClass)
      throws InstantiationException {
    // The flag is reset in finally so a failed static parse does not leave later instance parsing
    // in static mode.
    isStaticInjectionParsing = true;
    try {
      for (Field field : annotationMgr.getStaticFields(baseClass))
        parseInjectedField(config, field);
      for (Method method : annotationMgr.getStaticMethods(baseClass))
        parseInjectedMethod(config, method);
    } finally {
      isStaticInjectionParsing = false;
    }
  }

  protected void parseClassLevelAnnotations(J2EEContextConfigDelegate config, Class cls)
      throws InstantiationException {
    // Superclass annotations are registered before this class's own, walking up until Object. Each
    // class's getAnnotation is consulted separately, so a reference declared on a parent is seen
    // once per level that declares it.
    if (!cls.getSuperclass().equals(Object.class))
      parseClassLevelAnnotations(config, cls.getSuperclass());

    Annotation annot;

    // The single and the plural form of each annotation are both checked. A class may carry both,
    // and every entry is registered.
    if ((annot = cls.getAnnotation(EJB_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(EJB_ANNOTATION.getName());
      parseClassLevelEJB(config, (EJB) annot, cls);
    }
    if ((annot = cls.getAnnotation(EJBS_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(EJBS_ANNOTATION.getName());
      for (EJB ejb : ((EJBs) annot).value()) parseClassLevelEJB(config, ejb, cls);
    }

    if ((annot = cls.getAnnotation(RESOURCE_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(RESOURCE_ANNOTATION.getName());
      parseClassLevelResource(config, (Resource) annot, cls);
    }
    if ((annot = cls.getAnnotation(RESOURCES_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(RESOURCES_ANNOTATION.getName());
      for (Resource resource : ((Resources) annot).value())
        parseClassLevelResource(config, resource, cls);
    }

    if ((annot = cls.getAnnotation(PERSISTENCE_UNIT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(
          PERSISTENCE_UNIT_ANNOTATION.getName());
      parseClassLevelPersistenceUnit(config, (PersistenceUnit) annot, cls);
    }
    if ((annot = cls.getAnnotation(PERSISTENCE_UNITS_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(
          PERSISTENCE_UNITS_ANNOTATION.getName());
      for (PersistenceUnit persisUnit : ((PersistenceUnits) annot).value())
        parseClassLevelPersistenceUnit(config, persisUnit, cls);
    }

    if ((annot = cls.getAnnotation(PERSISTENCE_CONTEXT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(
          PERSISTENCE_CONTEXT_ANNOTATION.getName());
      parseClassLevelPersistenceContext(config, (PersistenceContext) annot, cls);
    }
    if ((annot = cls.getAnnotation(PERSISTENCE_CONTEXTS_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(
          PERSISTENCE_CONTEXTS_ANNOTATION.getName());
      for (PersistenceContext persisContext : ((PersistenceContexts) annot).value())
        parseClassLevelPersistenceContext(config, persisContext, cls);
    }

    if ((annot = cls.getAnnotation(WEBSERVICE_REF_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingClassLevelAnnotation(
          WEBSERVICE_REF_ANNOTATION.getName());
      parseClassLevelWebServiceRef(config, (WebServiceRef) annot, cls);
    }
  }

  protected void parseClassLevelWebServiceRef(
      J2EEContextConfigDelegate config, WebServiceRef webServiceRef, Class cls)
      throws InstantiationException {
    String name = webServiceRef.name();
    if (valueIsEmpty(name))
      throw new InstantiationException(
          "No name specified for class level WebServiceRef.  You must specify the name attribute for any class level WebServiceRef annotation.");

    Class type = webServiceRef.type();
    if (valueIsEmpty(type))
      throw new InstantiationException(
          "No type specified for class level WebServiceRef.  You must specify the class attribute for any class level WebServiceRef annotation.");

    String wsdlUri = webServiceRef.wsdlLocation();

    // The interface name is read before the empty check because an unset value() still yields a
    // class (Object), which valueIsEmpty treats as absent.
    String intf = webServiceRef.value().getName();
    if (valueIsEmpty(webServiceRef.value())) intf = "javax.xml.rpc.Service";

    addServiceReference(
        config, name, type, intf, wsdlUri, webServiceRef.mappedName(), cls.getClassLoader());
  }

  public void parseInjectedField(J2EEContextConfigDelegate config, Field field)
      throws InstantiationException {
    Annotation annot;

    // This is an else-if chain, so only the first matching annotation on a field is honoured. The
    // order is EJB, Resource, PersistenceUnit, PersistenceContext, then WebServiceRef.
    if ((annot = field.getAnnotation(EJB_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingFieldLevelAnnotation(
          EJB_ANNOTATION.getName(), field.getName());
      parseInjectedEJB(
          config,
          (EJB) annot,
          field.getDeclaringClass(),
          field.getType(),
          createInjectionTarget(field));
    } else if ((annot = field.getAnnotation(RESOURCE_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingFieldLevelAnnotation(
          RESOURCE_ANNOTATION.getName(), field.getName());
      parseInjectedResource(
          config,
          (Resource) annot,
          field.getDeclaringClass(),
          field.getType(),
          createInjectionTarget(field));
    } else if ((annot = field.getAnnotation(PERSISTENCE_UNIT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingFieldLevelAnnotation(
          PERSISTENCE_UNIT_ANNOTATION.getName(), field.getName());
      // Static members are parsed for application clients, where persistence unit injection is
      // refused outright.
      if (isStaticInjectionParsing)
        throw new InstantiationException(
            "@PersistenceUnit is not allowed to inject to application client static field '"
                + field.getName()
                + "' of "
                + field.getDeclaringClass().getName());

      parseInjectedPersistenceUnit(config, (PersistenceUnit) annot, createInjectionTarget(field));
    } else if ((annot = field.getAnnotation(PERSISTENCE_CONTEXT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingFieldLevelAnnotation(
          PERSISTENCE_CONTEXT_ANNOTATION.getName(), field.getName());
      if (isStaticInjectionParsing)
        throw new InstantiationException(
            "@PersistenceContext is not allowed to inject to application client static field '"
                + field.getName()
                + "' of "
                + field.getDeclaringClass().getName());

      parseInjectedPersistenceContext(config, (PersistenceContext) annot, createInjectionTarget(field));
    } else if ((annot = field.getAnnotation(WEBSERVICE_REF_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingFieldLevelAnnotation(
          WEBSERVICE_REF_ANNOTATION.getName(), field.getName());
      parseInjectedWebServiceRef(
          config,
          (WebServiceRef) annot,
          createInjectionTarget(field),
          field.getType(),
          field.getDeclaringClass().getClassLoader());
    }
  }

  private void parseInjectedWebServiceRef(
      J2EEContextConfigDelegate config,
      WebServiceRef webServiceRef,
      InjectionTarget injectionTarget,
      Class type,
      ClassLoader cl)
      throws InstantiationException {
    String refName = webServiceRef.name();

    Class serviceType = webServiceRef.type();

    String serviceIntf = webServiceRef.value().getName();
    String wsdlUri = webServiceRef.wsdlLocation();

    // Unset attributes fall back to the injection point. The name comes from the target, the type
    // from the field or setter parameter type, and the interface defaults to
    // javax.xml.rpc.Service.
    if (valueIsEmpty(refName)) refName = injectionTarget.getTargetName();
    if (valueIsEmpty(webServiceRef.type())) serviceType = type;
    if (valueIsEmpty(webServiceRef.value())) serviceIntf = "javax.xml.rpc.Service";

    ServiceReferenceDescriptor desc =
        addServiceReference(
            config, refName, serviceType, serviceIntf, wsdlUri, webServiceRef.mappedName(), cl);
    // The descriptor is registered with config inside addServiceReference, and only then is the
    // target attached.
    desc.addInjectionTarget(injectionTarget);
  }

  public static ServiceReferenceDescriptor addServiceReference(
      J2EEContextConfigDelegate config,
      String name,
      Class type,
      String intf,
      String wsdlUri,
      String mappedName,
      ClassLoader cl)
      throws InstantiationException {
    ServiceReferenceDescriptor desc = new ServiceReferenceDescriptor();
    desc.setName(name);
    desc.setReferenceClass(type.getName());
    desc.setServiceInterface(intf);
    desc.setMappedName(mappedName);

    WebService ws = (WebService) type.getAnnotation(WebService.class);

    // The ws null check comes first in this condition, so ws is non-null when wsdlLocation is read
    // below.
    if (valueIsEmpty(wsdlUri)) {
      if (ws == null || valueIsEmpty(ws.wsdlLocation()))
        throw new InstantiationException(
            "No wsdlLocation was specified for the service reference: "
                + name
                + " and there was no @WebService.wsdlLocation property on the interface: "
                + type.getName()
                + ".  You must either provide a wsdlLocation property on the @WebServiceRef annotation or add the property to "
                + " the interface of the field/setter method parameter being injected.");
      wsdlUri = ws.wsdlLocation();
    }
    desc.setWsdlFileUri(wsdlUri);

    String mappingFileBaseName = null;
    // The mapping name is derived from @WebService. For example, serviceName "Foo" gives
    // "Foo-java-wsdl-mapping". With no serviceName, name "Bar" gives
    // "BarService-java-wsdl-mapping".
    if (ws != null) {

      if (!valueIsEmpty(ws.serviceName())) {
        mappingFileBaseName = ws.serviceName();
        mappingFileBaseName += "-java-wsdl-mapping";
      } else {
        mappingFileBaseName = ws.name();
        mappingFileBaseName += "Service-java-wsdl-mapping";
      }
    }

    // Fall back to a mapping file named after the packaged WSDL file.
    if (valueIsEmpty(mappingFileBaseName)
        || (!desc.mappingFileExists("META-INF/" + mappingFileBaseName + ".xml", cl)
            && !desc.mappingFileExists("WEB-INF/" + mappingFileBaseName + ".xml", cl))) {

      // A WSDL location that parses as an absolute URL cannot be packaged, so there is no local
      // name to derive a mapping file from.
      if (valueIsURL(wsdlUri))
        throw new InstantiationException(
            "The wsdl file "
                + wsdlUri
                + " does not appear to be packaged in the EJB or WEB archive."
                + " Remote WSDLs are not supported.  WSDLs must be packaged under the META-INF or WEB-INF directories of the respective archive.");

      // Path and extension are stripped. For example, "META-INF/wsdl/Hello.wsdl" gives "Hello",
      // which gives "Hello-java-wsdl-mapping".
      String wsdlName = wsdlUri;
      int index = wsdlUri.lastIndexOf("/");
      if (index != -1) wsdlName = wsdlName.substring(wsdlUri.lastIndexOf("/") + 1);
      index = wsdlName.lastIndexOf(".wsdl");
      if (index != -1) wsdlName = wsdlName.substring(0, index);
      mappingFileBaseName = wsdlName + "-java-wsdl-mapping";
    }
    String mappingFileLoc = "";
    // META-INF is searched before WEB-INF. If the file exists in both, the META-INF copy wins.
    if (desc.mappingFileExists("META-INF/" + mappingFileBaseName + ".xml", cl)) {
      mappingFileLoc = "META-INF/" + mappingFileBaseName + ".xml";
    } else if (desc.mappingFileExists("WEB-INF/" + mappingFileBaseName + ".xml", cl)) {
      mappingFileLoc = "WEB-INF/" + mappingFileBaseName + ".xml";
    } else {
      throw new InstantiationException(
          "Unable to find the mapping file: "
              + mappingFileBaseName
              + ".xml.  This file must be packaged under META-INF for EJB jar files or WEB-INF for web archives");
    }
    desc.setMappingFileUri(mappingFileLoc);
    config.addServiceReference(desc);
    return desc;
  }

  /**
   * Only a string that java.net.URL accepts, meaning one with a known protocol, counts as a URL.
   * Relative archive paths fail the parse and return false.
   */
  private static boolean valueIsURL(String wsdlUri) {
    try {
      new URL(wsdlUri);
      return true;
    } catch (MalformedURLException e) {
    }
    return false;
  }

  /**
   * Same else-if priority as parseInjectedField. The injected type is taken from the first setter
   * parameter.
   */
  public void parseInjectedMethod(J2EEContextConfigDelegate config, Method method)
      throws InstantiationException {
    Annotation annot;

    if ((annot = method.getAnnotation(EJB_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingMethodLevelAnnotation(
          EJB_ANNOTATION.getName(), method.getName());
      parseInjectedEJB(
          config,
          (EJB) annot,
          method.getDeclaringClass(),
          method.getParameterTypes()[0],
          createInjectionTarget(method));
    } else if ((annot = method.getAnnotation(RESOURCE_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingMethodLevelAnnotation(
          RESOURCE_ANNOTATION.getName(), method.getName());
      parseInjectedResource(
          config,
          (Resource) annot,
          method.getDeclaringClass(),
          method.getParameterTypes()[0],
          createInjectionTarget(method));
    } else if ((annot = method.getAnnotation(PERSISTENCE_UNIT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingMethodLevelAnnotation(
          PERSISTENCE_UNIT_ANNOTATION.getName(), method.getName());
      if (isStaticInjectionParsing)
        throw new InstantiationException(
            "@PersistenceUnit  is not allowed to inject to application client static method '"
                + method.getName()
                + "' of "
                + method.getDeclaringClass().getName());

      parseInjectedPersistenceUnit(config, (PersistenceUnit) annot, createInjectionTarget(method));
    } else if ((annot = method.getAnnotation(PERSISTENCE_CONTEXT_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingMethodLevelAnnotation(
          PERSISTENCE_CONTEXT_ANNOTATION.getName(), method.getName());
      if (isStaticInjectionParsing)
        throw new InstantiationException(
            "@PersistenceContext  is not allowed to inject to application client static method '"
                + method.getName()
                + "' of "
                + method.getDeclaringClass().getName());

      parseInjectedPersistenceContext(
          config, (PersistenceContext) annot, createInjectionTarget(method));
    } else if ((annot = method.getAnnotation(WEBSERVICE_REF_ANNOTATION)) != null) {
      AnnotationParsingMessages.finestParsingMethodLevelAnnotation(
          WEBSERVICE_REF_ANNOTATION.getName(), method.getName());
      parseInjectedWebServiceRef(
          config,
          (WebServiceRef) annot,
          createInjectionTarget(method),
          method.getParameterTypes()[0],
          method.getDeclaringClass().getClassLoader());
    }
  }

  protected void parseClassLevelEJB(J2EEContextConfigDelegate config, EJB ejbAnnot, Class cls)
      throws InstantiationException {
    String refName = ejbAnnot.name();

    // Class-level references have no field or setter to default the name from, so the name is
    // mandatory.
    if (valueIsEmpty(refName))
      throw new InstantiationException(
          "@EJB annotation at class-level of " + cls.getName() + " must specify a name.");

    if (valueIsEmpty(ejbAnnot.beanInterface()) && valueIsEmpty(ejbAnnot.beanName()))
      throw new InstantiationException(
          "@EJB annotation at class-level of "
              + cls.getName()
              + " must specify a beanInterface or beanName.");

    // A duplicate class-level name raises the unchecked EJBException, not InstantiationException.
    EJBReference ref = config.getEJBReference(refName);
    if (ref != null)
      throw new EJBException(
          "@EJB annotation at class-level of "
              + cls.getName()
              + " specifies the name '"
              + refName
              + "' is already used.");

    String intfName = null;
    if (!valueIsEmpty(ejbAnnot.beanInterface())) intfName = ejbAnnot.beanInterface().getName();
    addEJBReference(
        config,
        ejbAnnot.beanName(),
        ejbAnnot.description(),
        refName,
        ejbAnnot.mappedName(),
        intfName);
  }

  /**
   * The same interface name is recorded as both home and remote name. The bean name becomes the
   * EJB link, and mappedName becomes the location. Empty values are left unset.
   */
  public static EJBReference addEJBReference(
      J2EEContextConfigDelegate config,
      String beanName,
      String description,
      String refName,
      String mappedName,
      String interfaceName) {
    EJBReference ejbRef = new EJBReference(refName, false, true);
    if (!valueIsEmpty(interfaceName)) {
      ejbRef.setHomeName(interfaceName);
      ejbRef.setRemoteName(interfaceName);
    }

    if (!valueIsEmpty(beanName)) ejbRef.setEJBLink(beanName);

    if (!valueIsEmpty(description)) ejbRef.setDescription(description);

    if (!valueIsEmpty(mappedName)) ejbRef.setLocation(mappedName);

    config.addEJBReference(ejbRef);
    return ejbRef;
  }

  protected void parseInjectedEJB(
      J2EEContextConfigDelegate config,
      EJB ejbAnnot,
      Class srcCls,
      Class targetCls,
      InjectionTarget target)
      throws InstantiationException {
    String refName = ejbAnnot.name();

    // The reference name defaults to the target's default name when the annotation gives none.
    if (valueIsEmpty(refName)) refName = target.getDefaultRefName();

    String intfClass = null;
    // With neither beanInterface nor beanName, the interface is the injected type. With only
    // beanName, intfClass stays null and the link decides the bean.
    if (valueIsEmpty(ejbAnnot.beanInterface())) {
      if (valueIsEmpty(ejbAnnot.beanName())) intfClass = target.getResourceType();
    } else {
      // A declared beanInterface must be assignable to the field or parameter type.
      validateInjectionAndAnnotationTypes(
          "@EJB", srcCls, target.getTargetName(), targetCls, ejbAnnot.beanInterface());
      intfClass = ejbAnnot.beanInterface().getName();
    }

    EJBReference ejbRef = config.getEJBReference(refName);

    if (ejbRef != null) {
      // An existing reference is type-checked only when it has no EJB link and an interface is
      // known. The home name is preferred over the remote name for the comparison.
      if (intfClass != null && ejbRef.getLink() == null) {
        String oldRefName = ejbRef.getRemoteName();
        if (ejbRef.getHomeName() != null) oldRefName = ejbRef.getHomeName();
        if (!intfClass.equals(oldRefName))
          throw new InstantiationException(
              "Injected field/property "
                  + target.getTargetName()
                  + "'s type ( "
                  + intfClass
                  + ")does not match the declared @EJB type ("
                  + oldRefName
                  + ")");
      }
    } else {
      ejbRef =
          addEJBReference(
              config,
              ejbAnnot.beanName(),
              ejbAnnot.description(),
              refName,
              ejbAnnot.mappedName(),
              intfClass);
    }
    // The reference class falls back to the target's resource type when no interface was resolved.
    ejbRef.setReferenceClass(intfClass == null ? target.getResourceType() : intfClass);
    ejbRef.addInjectionTarget(target);
  }

  protected void parseClassLevelPersistenceContext(
      J2EEContextConfigDelegate config, PersistenceContext pcAnnot, Class cls)
      throws InstantiationException {
    String resourceName = pcAnnot.name();

    if (valueIsEmpty(resourceName))
      throw new InstantiationException(
          "@PersistenceContext annotation at class-level of "
              + cls.getName()
              + " must specify a name.");

    addPersistenceContextReference(
        config, resourceName, pcAnnot.unitName(), pcAnnot.type(), pcAnnot.properties());
  }

  public static PersistenceContextReference addPersistenceContextReference(
      J2EEContextConfigDelegate config,
      String refName,
      String unitName,
      PersistenceContextType type,
      PersistenceProperty[] props) {
    PersistenceContextReference ref = new PersistenceContextReference(refName);
    if (!valueIsEmpty(unitName)) ref.setUnitName(unitName);

    // Only EXTENDED is recorded. TRANSACTION, the annotation default, leaves the unit type unset.
    if (type == PersistenceContextType.EXTENDED) ref.setUnitType("EXTENDED");

    config.addPersistenceContextReference(ref);
    return ref;
  }

  protected void parseInjectedPersistenceContext(
      J2EEContextConfigDelegate config, PersistenceContext pcAnnot, InjectionTarget target) {
    String refName = pcAnnot.name();

    if (valueIsEmpty(refName)) refName = target.getDefaultRefName();

    PersistenceContextReference ref =
        addPersistenceContextReference(
            config, refName, pcAnnot.unitName(), pcAnnot.type(), pcAnnot.properties());
    // A new context reference is added on every injection, with no lookup of an existing name.
    ref.setReferenceClass(target.getResourceType());
    ref.addInjectionTarget(target);
  }

  protected void parseInjectedPersistenceUnit(
      J2EEContextConfigDelegate config, PersistenceUnit puAnnot, InjectionTarget target) {
    String refName = puAnnot.name();

    if (valueIsEmpty(refName)) refName = target.getDefaultRefName();

    PersistenceUnitReference ref = addPersistenceUnitReference(config, refName, puAnnot.unitName());
    ref.setReferenceClass(target.getResourceType());
    ref.addInjectionTarget(target);
  }

  protected void parseClassLevelPersistenceUnit(
      J2EEContextConfigDelegate config, PersistenceUnit puAnnot, Class cls)
      throws InstantiationException {
    String resourceName = puAnnot.name();

    if (valueIsEmpty(resourceName))
      throw new InstantiationException(
          "@PersistenceUnit annotation at class-level of " + cls.getName() + " must specify a name.");

    addPersistenceUnitReference(config, resourceName, puAnnot.unitName());
  }

  public static PersistenceUnitReference addPersistenceUnitReference(
      J2EEContextConfigDelegate config, String refName, String unitName) {
    PersistenceUnitReference ref = new PersistenceUnitReference(refName);
    if (!valueIsEmpty(unitName)) ref.setUnitName(unitName);

    config.addPersistenceUnitReference(ref);
    return ref;
  }

  protected void parseInjectedResource(
      J2EEContextConfigDelegate config,
      Resource resourceAnnot,
      Class srcCls,
      Class targetCls,
      InjectionTarget target)
      throws InstantiationException {
    String resourceName = resourceAnnot.name();
    // @Resource name and type default from the injection target, and an explicit type must be
    // assignable to it.
    if (valueIsEmpty(resourceName)) resourceName = target.getDefaultRefName();

    String resourceType;
    if (valueIsEmpty(resourceAnnot.type())) resourceType = target.getResourceType();
    else {
      validateInjectionAndAnnotationTypes(
          "@Resource", srcCls, target.getTargetName(), targetCls, resourceAnnot.type());
      resourceType = resourceAnnot.type().getName();
    }

    InjectableReference ref =
        addResourceReference(
            config,
            resourceName,
            resourceAnnot.mappedName(),
            resourceType,
            resourceAnnot.authenticationType(),
            resourceAnnot.shareable(),
            resourceAnnot.description(),
            target);
    ref.setReferenceClass(com.dorbevel.util.ClassUtils.getNonPrimitiveName(resourceType));
    ref.addInjectionTarget(target);
  }

  protected void parseClassLevelResource(J2EEContextConfigDelegate config, Resource resourceAnnot, Class cls)
      throws InstantiationException {
    String resourceName = resourceAnnot.name();
    Class resourceType = resourceAnnot.type();

    if (valueIsEmpty(resourceName))
      throw new InstantiationException(
          "@Resource annotation at class-level of " + cls.getName() + " must specify a name.");

    if (valueIsEmpty(resourceType))
      throw new InstantiationException(
          "@Resource annotation at class-level of " + cls.getName() + " must specify a type.");

    if (!valueIsEmpty(resourceType)) {
      String resourceClsName = resourceType.getName();
      // The container-provided context and transaction types listed in isInternalDependencyRef are
      // accepted only at field or method level.
      if (isInternalDependencyRef(resourceClsName))
        throw new InstantiationException(
            "@Resource with type " + resourceType + " can only be defined at the field or method level.");
    }
    String resourceClsName = resourceType.getName();

    addResourceReference(
        config,
        resourceName,
        resourceAnnot.mappedName(),
        resourceClsName,
        resourceAnnot.authenticationType(),
        resourceAnnot.shareable(),
        resourceAnnot.description(),
        null);
  }

  private boolean isInternalDependencyRef(String refType) {
    return (refType.equals("java.transaction.UserTranscation"))
        || (refType.equals("javax.ejb.EJBContext"))
        || (refType.equals("javax.ejb.SessionContext"))
        || (refType.equals("javax.ejb.EntityContext"))
        || (refType.equals("javax.ejb.MessageDrivenContext"));
  }

  /**
   * The reference kind is chosen by type name. Env-entry wrapper types, connection factories and
   * related types, EntityManager, EntityManagerFactory, JMS Queue or Topic, and otherwise a
   * resource-env reference. An existing reference of the same name is reused only if its class
   * matches.
   */
  public static InjectableReference addResourceReference(
      J2EEContextConfigDelegate config,
      String resourceName,
      String mappedName,
      String resourceType,
      Resource.AuthenticationType authType,
      boolean shareable,
      String description,
      InjectionTarget target)
      throws InstantiationException {
    InjectableReference ref;
    // The env-entry comparisons run on the name returned by getNonPrimitiveName. The other
    // branches compare the raw resourceType.
    String envEntryType = com.dorbevel.util.ClassUtils.getNonPrimitiveName(resourceType);
    if ((envEntryType.equals("java.lang.Boolean"))
        || (envEntryType.equals("java.lang.String"))
        || (envEntryType.equals("java.lang.Integer"))
        || (envEntryType.equals("java.lang.Double"))
        || (envEntryType.equals("java.lang.Byte"))
        || (envEntryType.equals("java.lang.Short"))
        || (envEntryType.equals("java.lang.Long"))
        || (envEntryType.equals("java.lang.Character"))
        || (envEntryType.equals("java.lang.Float"))) {
      EnvironmentEntry envEntry = config.getEnvironmentEntry(resourceName);
      if (envEntry == null) {
        envEntry = new EnvironmentEntry(resourceName, null, envEntryType, null);
        config.addEnvironmentEntry(envEntry);
      } else {
        validateMatchingResourceType("@Resource", envEntry, envEntryType, target);
      }
      // The description is overwritten even when an existing env entry is reused.
      envEntry.setDescription(description);
      ref = envEntry;
    } else if ((resourceType.equals("javax.sql.DataSource"))
        || (resourceType.equals("javax.jms.ConnectionFactory"))
        || (resourceType.equals("javax.jms.QueueConnectionFactory"))
        || (resourceType.equals("javax.jms.TopicConnectionFactory"))
        || (resourceType.equals("javax.resource.cci.ConnectionFactory"))
        || (resourceType.equals("javax.mail.Session"))
        || (resourceType.equals("java.net.URL"))) {
      ResourceReference resRef = config.getResourceReference(resourceName);
      if (resRef == null) {
        resRef =
            new ResourceReference(
                resourceName,
                resourceType,
                authType == Resource.AuthenticationType.CONTAINER,
                shareable);
        config.addResourceReference(resRef);
      } else {
        validateMatchingResourceType("@Resource", resRef, resourceType, target);
      }
      resRef.setDescription(description);
      if (!valueIsEmpty(mappedName)) resRef.setLocation(mappedName);

      ref = resRef;
    } else if (resourceType.equals("javax.persistence.EntityManager")) {
      PersistenceContextReference resRef = config.getPersistenceContextReference(resourceName);
      if (resRef == null) {
        resRef = new PersistenceContextReference(resourceName);
        // An empty unit name is stored for EntityManager and EntityManagerFactory resources.
        // Description is set only when the reference is first created.
        resRef.setUnitName("");
        resRef.setDescription(description);
        config.addPersistenceContextReference(resRef);
      } else {
        validateMatchingResourceType("@Resource", resRef, resourceType, target);
      }
      ref = resRef;
    } else if (resourceType.equals("javax.persistence.EntityManagerFactory")) {
      PersistenceUnitReference resRef = config.getPersistenceUnitReference(resourceName);
      if (resRef == null) {
        resRef = new PersistenceUnitReference(resourceName);
        resRef.setUnitName("");
        resRef.setDescription(description);
        config.addPersistenceUnitReference(resRef);
      } else {
        validateMatchingResourceType("@Resource", resRef, resourceType, target);
      }
      ref = resRef;
    } else if ((resourceType.equals("javax.jms.Queue"))
        || (resourceType.equals("javax.jms.Topic"))) {
      DestinationReference desRef = config.getDestinationReference(resourceName);
      if (desRef == null) {
        // Description and location are applied only on creation here. Reused destination
        // references keep their earlier values.
        desRef = new DestinationReference(resourceName, resourceType, null, null);
        desRef.setDescription(description);
        if (!valueIsEmpty(mappedName)) desRef.setLocation(mappedName);

        config.addDestinationReference(desRef);
      } else {
        validateMatchingResourceType("@Resource", desRef, resourceType, target);
      }
      ref = desRef;
    } else {
      ResourceEnvironmentReference resRef =
          config.getResourceEnvironmentReference(resourceName);
      if (resRef == null) {
        resRef = new ResourceEnvironmentReference(resourceName, resourceType);
        config.addResourceEnvironmentReference(resRef);
      } else {
        validateMatchingResourceType("@Resource", resRef, resourceType, target);
      }
      resRef.setDescription(description);
      if (!valueIsEmpty(mappedName)) resRef.setLocation(mappedName);

      ref = resRef;
    }
    return ref;
  }

  public static void validateMatchingResourceType(
      String annotation, InjectableReference ref, String resourceType, InjectionTarget target)
      throws InstantiationException {
    // Type names are compared by exact string equality, not by assignability.
    if (!ref.getReferenceClass().equals(resourceType)) {
      if (target == null)
        throw new InstantiationException(
            annotation
                + " for class-level with name '"
                + ref.getName()
                + "' and type '"
                + resourceType
                + "' does not match the type '"
                + ref.getReferenceClass()
                + "' of an existing reference");

      throw new InstantiationException(
          annotation
              + " for injection field or setter property of with name '"
              + target.getTargetName()
              + "' does not have the declared type that matches '"
              + ref.getReferenceClass()
              + "' of an existing reference");
    }
  }

  public static boolean valueIsEmpty(String value) {
    // null and "" are both treated as an unset annotation attribute.
    return (value == null) || (value.equals(""));
  }

  public static boolean valueIsEmpty(Class value) {
    // Object.class is treated as absent because it is the default for the annotations' Class
    // attributes; so is javax.xml.ws.Service.class, WebServiceRef.value()'s default since JAX-WS 2.1.
    return (value == null) || (value == Object.class) || (value == javax.xml.ws.Service.class);
  }

  public AnnotationManager getAnnotationManager() {
    return annotationMgr;
  }

  public static String validateInjectionSetter(Method method) throws InstantiationException {
    String methodName = method.getName();
    // The method must start with "set" and take exactly one argument. For example, "setDataSource"
    // yields the property "dataSource".
    if (!methodName.startsWith("set"))
      throw new InstantiationException(
          "Setter injection being applied to non-setter method: " + methodName);

    if (method.getParameterTypes().length != 1)
      throw new InstantiationException(
          "Setter injection being applied to setter method: "
              + methodName
              + "with wrong number of arguments: "
              + method.getParameterTypes().length
              + ".  Should be 1.");

    return String.valueOf(methodName.charAt(3)).toLowerCase() + methodName.substring(4);
  }

  public static InjectionTarget createInjectionTarget(Field field) {
    InjectionField target = new InjectionField(field.getDeclaringClass().getName(), field.getName(),
        field.getType().getName());

    return target;
  }

  public static InjectionTarget createInjectionTarget(Method method)
      throws InstantiationException {
    String propertyName = validateInjectionSetter(method);

    InjectionMethod target =
        new InjectionMethod(
            method.getDeclaringClass().getName(), propertyName, method.getParameterTypes()[0].getName());

    return target;
  }

  public void validateInjectionAndAnnotationTypes(
      String annotation, Class srcClass, String targetName, Class targetCls, Class annotatedRefType)
      throws InstantiationException {
    // The annotated type must be the field type or a subtype of it. For example, a field typed
    // Object accepts any annotated interface.
    if (!(targetCls.isAssignableFrom(annotatedRefType)))
      throw new InstantiationException(
          "Error in "
              + annotation
              + " for injection field name or setter property name '"
              + targetName
              + "' defined on '"
              + srcClass
              + "' - annotated type or interface '"
              + annotatedRefType
              + "' of an existing reference is not assignable to the declaring field/setter argument type "
              + targetCls);
  }
}
