/*
 * Static helpers for working with trace instances, which are objects whose EClass is a TTrace and
 * whose reference features are TReferences. Most trace operations go through getAllTraceReferences
 * and getTraceReferenceLinkedElements, which resolve proxy reference types and proxy linked
 * elements against the resource set of the reference or trace. Those two methods feed the
 * completeness, equality, membership and label methods. Labels come from a label provider chosen
 * by the file extension of the element's resource, or else from reflection over a name or
 * attribute values. Other helpers compare metaclasses by qualified name, inspect resources and
 * package registries, rewrite platform URIs as http URIs, run operations inside a recording
 * command under the shared class lock, and load SWT images.
 */
package org.welmevex.traceino.core.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.welmevex.model.tcore.TReference;
import org.welmevex.model.tcore.TTrace;
import org.welmevex.traceino.core.api.model.AbstractModelElementViewer;
import org.welmevex.traceino.core.api.model.IModelLabelProvider;
import org.welmevex.traceino.core.api.model.ModelElementViewerFactory;
import org.welmevex.traceino.core.api.trace.support.TraceException;

/**
 * General utility class.
 */
public class TraceinoUtil {
    
    public static final String TRACE_MODEL_FILEXTENSION = "trace";
    /**
     * Upper limit on how many attribute entries the reflective label lists when the element has no
     * usable name value.
     */
    private static final int LABEL_FEATURE_COUNT = 3;
    /**
     * Threshold used by getTraceLabel to decide how many linked elements of one reference appear
     * in the label.
     */
    private static final int TRACED_ELEMENTS_PER_REFERENCE_COUNT = 2;
    
    /**
     * The string must have at least one character, because index 0 is written without a check.
     * Only the first char is changed, so "trace" becomes "Trace".
     */
    public static String upperCaseFirst(String string) {
        char[] stringArray = string.toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        return new String(stringArray);
    }
    
    /**
     * Capitalisation happens before the suffix rule, so the suffix tests see the adjusted label.
     * For example, "class" gives "classes", "entity" gives "entities" and "trace" gives "traces".
     */
    public static String createPluralLabel(String label, boolean upperCaseFirst) {
        if (upperCaseFirst) {
            label = upperCaseFirst(label);
        }
        
        if (label.endsWith("s")) {
            return label + "es";
        } else if (label.endsWith("y")) {
            return label.substring(0, label.length() - 1) + "ies";
        } else {
            return label + "s";
        }
    }
    
    /**
     * Each "*" becomes ".*", and a ".*" already typed by the caller collapses back after doubling.
     * Other characters go into the pattern unchanged. The extra trailing ".*" and case-insensitive
     * full matching make this a prefix match: "ab*c" becomes "ab.*c.*", which matches "ABxxcde".
     */
    public static boolean matchesUsingWildcard(String str, String search) {
        String searchRegEx = new String(search);
        searchRegEx = searchRegEx.replace("*", ".*");
        searchRegEx = searchRegEx.replace("..*", ".*");
        
        Pattern p = Pattern.compile(searchRegEx + ".*", Pattern.CASE_INSENSITIVE);
        return p.matcher(str).matches();
    }
    
    public static boolean elementIsKindOf(EObject element, EClass clz) {
        return isKindOf(element.eClass(), clz);
    }
    
    /**
     * The package chain is collected from the innermost package outward, then reversed. So class
     * Foo in package b nested in package a gives "a.b.Foo", and a class without a package gives
     * just "Foo".
     */
    public static String getQualifiedName(EClass clz) {
        List<String> chunks = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        
        EPackage pkg = clz.getEPackage();
        if (pkg != null) {
            chunks.add(pkg.getName());

            pkg = pkg.getESuperPackage();
            while (pkg != null) {
                chunks.add(pkg.getName());
                pkg = pkg.getESuperPackage();
            }
            
            Collections.reverse(chunks);
            
            for (String chunk : chunks) {
                sb.append(chunk + ".");
            }
        }
                
        sb.append(clz.getName());
        return sb.toString();
    }

    /**
     * Types are matched by qualified name instead of object identity. So two distinct EClass
     * objects with the same package path and name count as the same type. The class itself
     * matches, as does any of its direct or inherited supertypes.
     */
    public static boolean isKindOf(EClass clz, EClass superClass) {
        boolean matching = false;
        final String superTypeName = getQualifiedName(superClass);
        
        if (getQualifiedName(clz).equals(superTypeName)) {
            matching = true;
        } else {
            for (EClass superType : clz.getEAllSuperTypes()) {
                if (getQualifiedName(superType).equals(superTypeName)) {
                    matching = true;
                    break;
                }
            }
        }
        
        return matching;
    }
    
    /**
     * Includes inherited references because getEAllReferences is used. Each proxy reference type
     * is resolved and written back into the TReference, so the metamodel itself is modified.
     * Resolution needs the reference to be inside a resource.
     */
    public static Set<TReference> getAllTraceReferences(TTrace traceType) {
        Set<TReference> tReferences = new HashSet<TReference>();
        for (EReference reference : traceType.getEAllReferences()) {
            if (reference instanceof TReference) {
                resolveTReference(((TReference) reference));
                tReferences.add(((TReference) reference));
            }
        }
        
        return tReferences;
    }
    
    private static void resolveTReference(TReference reference) {
        if (reference.getEType().eIsProxy()) {
            System.out.println("Resolving TReference Type: " + reference.getEType());
            // The reference's own resource set is used for resolution, so the referenced metamodel
            // must be reachable from that set.
            reference.setEType((EClassifier) EcoreUtil.resolve(reference.getEType(), reference.eResource().getResourceSet()));
        }
    }
    
    /**
     * A null or empty exclusion set returns every trace reference, unfiltered.
     */
    public static Set<TReference> getAllTraceReferencesExceptTypes(TTrace traceType, Set<EClass> excludeTypes) {
        Set<TReference> tReferences = new HashSet<TReference>();
        
        Set<TReference> allTReferences = getAllTraceReferences(traceType);
        if (excludeTypes == null || excludeTypes.isEmpty()) {
            return allTReferences;
        }
        
        for (TReference reference : allTReferences) {
            EClassifier refType = reference.getEType();
            if (refType.eIsProxy()) {
                System.out.println("++++++PROXY");
            }
            
            boolean isOfExceptType = false;
            for (EClass excludeType : excludeTypes) {
                if (refType instanceof EClass) {
                    // A reference is dropped when any excluded type is the reference's type or a
                    // subtype of it, because the excluded type is passed as the first argument.
                    if (TraceinoUtil.isKindOf(excludeType, (EClass) reference.getEType())) {
                        isOfExceptType = true;
                        break;
                    }
                }
            }
            
            if (!isOfExceptType) {
                tReferences.add(reference);
            }
        }
        
        return tReferences;
    }
    
    /**
     * Keeps references whose type is referenceType or one of its supertypes. A reference typed
     * with a general class therefore also accepts a more specific element type.
     */
    public static Set<TReference> getTraceReferencesOfType(TTrace traceType, EClass referenceType) {
        Set<TReference> referencesReturn = new HashSet<TReference>();
        
        for (TReference reference : getAllTraceReferences(traceType)) {
            EClassifier refType = reference.getEType();
            if (refType.eIsProxy()) {
                System.out.println("++++++PROXY");
            }
            
            if (refType instanceof EClass) {
                if (TraceinoUtil.isKindOf(referenceType, (EClass) refType)) {
                    referencesReturn.add(reference);
                }
            }
        }
        
        return referencesReturn;
    }
        
    /**
     * No delimiter follows the last element. {"a","b","c"} with ", " gives "a, b, c", and an empty
     * array gives an empty string.
     */
    public static String joinStringArray(String[] array, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            if (i < array.length - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }
    
    public static String joinStringCollection(Collection<String> col, String delimiter) {
        return joinStringArray(col.toArray(new String[col.size()]), delimiter);
    }
    
    /**
     * The check is on the metaclass, not the object itself, so any instance of a TTrace-typed
     * class qualifies.
     */
    public static boolean isTrace(EObject trace) {
        return trace.eClass() instanceof TTrace;
    }
    
    @SuppressWarnings("unchecked")
    public static boolean isTraceComplete(EObject trace) {
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is not a trace.");
        }
        
        TTrace traceType = (TTrace) trace.eClass();
        
        final Set<TReference> references = getAllTraceReferences(traceType);
        for (TReference reference : references) {
            boolean referenceComplete = isTraceReferenceComplete(trace, reference);
            
            if (!referenceComplete) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * At least lower-bound linked elements are required. An upper bound of -1 (unbounded) or 0
     * skips the upper check.
     */
    public static boolean isTraceReferenceComplete(EObject trace, TReference reference) {
        final int lowerBound = reference.getLowerBound();
        final int upperBound = reference.getUpperBound();
        
        final Collection<EObject> linkedElements = getTraceReferenceLinkedElements(trace, reference);
        final int elementsCount = linkedElements.size();
        
        // Example: with lower bound 1, upper bound 2 and three linked elements, the lower check
        // passes and the upper check returns false.
        if (elementsCount < lowerBound) {
            return false;
        } else if (upperBound > 0 && elementsCount > upperBound) {
            return false;
        }
        
        return true;
    }
    
    /**
     * A null trace is ignored silently, but a non-trace still throws.
     */
    public static void logTrace(EObject trace) {
        if (trace == null) {
            return;
        }
        
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is not a trace.");
        }
        
        TTrace traceType = (TTrace) trace.eClass();
        
        final Set<TReference> references = getAllTraceReferences(traceType);
        
        System.out.println("===============Trace===============");
        for (TReference reference : references) {
            System.out.println("Trace Reference: " + reference.getName());
            for (EObject element : getTraceReferenceLinkedElements(trace, reference)) {
                System.out.println("+\t" + element);
            }
        }
    }
        
    /**
     * Both arguments must be traces and must share the same metaclass object. Otherwise they are
     * unequal even if their contents match.
     */
    public static boolean tracesEqual(EObject left, EObject right) {
        if (!isTrace(left)) {
            throw new RuntimeException("Element is not a trace: " + left);
        }
        if (!isTrace(right)) {
            throw new RuntimeException("Element is not a trace: " + right);
        }
        
        if (!left.eClass().equals(right.eClass())) {
            return false;
        }
        
        Set<TReference> tReferences = getAllTraceReferences((TTrace) left.eClass());
        
        for (TReference tReference : tReferences) {
            Collection<EObject> elementsLeft = getTraceReferenceLinkedElements(left, tReference);
            Collection<EObject> elementsRight = getTraceReferenceLinkedElements(right, tReference);
            
            if (elementsLeft.size() != elementsRight.size()) {
                return false;
            }
            
            // Elements are compared pairwise in iteration order with EcoreUtil.equals, which
            // compares structure. The same elements stored in a different order therefore make the
            // traces unequal.
            Iterator<EObject> leftIt = elementsLeft.iterator();
            Iterator<EObject> rightIt = elementsRight.iterator();
            EObject elementLeft;
            EObject elementRight;
            while (leftIt.hasNext()) {
                elementLeft = leftIt.next();
                elementRight = rightIt.next();
                
                if (!EcoreUtil.equals(elementLeft, elementRight)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Collects from every reference whose type fits elementType, with duplicates kept. It throws
     * instead of returning an empty list when no such reference exists.
     */
    @SuppressWarnings("unchecked")
    public static Collection<EObject> getTraceLinkedElements(EObject trace, EClass elementType) {
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is no trace: " + trace);
        }
        
        Set<TReference> tReferences = getTraceReferencesOfType((TTrace) trace.eClass(), elementType);
        if (tReferences.isEmpty()) {
            throw new RuntimeException("Trace has no reference of type: " + elementType);
        }
        
        List<EObject> elementsReturn = new ArrayList<EObject>();
        for (TReference tReference : tReferences) {
            Collection<EObject> elements = getTraceReferenceLinkedElements(trace, tReference);
            elementsReturn.addAll(elements);
        }
        
        return elementsReturn;
    }

    @SuppressWarnings("unchecked")
    public static Collection<EObject> getTraceReferenceLinkedElements(EObject trace, TReference reference) {
        final Object linkedElements = trace.eGet(reference);
        
        Collection<EObject> linkedElementsCollection = null;
        if (linkedElements instanceof Collection<?>) {
            linkedElementsCollection = (Collection<EObject>) linkedElements;
        } else if (linkedElements instanceof EObject) {
            linkedElementsCollection = new ArrayList<EObject>();
            linkedElementsCollection.add((EObject) linkedElements);
        } else {
            linkedElementsCollection = new ArrayList<EObject>();
        }
        
        Collection<EObject> resolvedElements = new ArrayList<EObject>();
        for (EObject element : linkedElementsCollection) {
            if (element.eIsProxy()) {
                // Resolution uses the trace's resource set, so a trace holding proxies must be
                // contained in a resource.
                element = EcoreUtil.resolve(element, trace.eResource().getResourceSet());
            }
            resolvedElements.add(element);
        }
        
        return resolvedElements;
    }
    
    /**
     * A non-blank description takes precedence. Otherwise each non-empty reference contributes its
     * plural, capitalised name followed by element labels, with sections separated by " | ".
     */
    public static String getTraceLabel(EObject trace) {
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is no trace: " + trace);
        }
        
        StringBuilder labelBuilder = new StringBuilder();
        labelBuilder.append(trace.eClass().getName());
        labelBuilder.append(" (");
        // Marks where the parenthesised list starts, so a separator is added only after a first
        // section has been written.
        final int listStart = labelBuilder.length();
        
        String description = getTraceDescription(trace);
        
        if (description == null || description.trim().isEmpty()) {
            final Set<TReference> tReferences = getAllTraceReferences((TTrace) trace.eClass());
            
            Iterator<TReference> tReferencesIt = tReferences.iterator();
            TReference tReference;
            while (tReferencesIt.hasNext()) {
                tReference = tReferencesIt.next();
                
                final Collection<EObject> referencedElements = getTraceReferenceLinkedElements(trace, tReference);
                
                if (!referencedElements.isEmpty()) {
                    if (labelBuilder.length() > listStart) {
                        labelBuilder.append(" | ");
                    }
                    labelBuilder.append(createPluralLabel(tReference.getName(), true) + ": ");
                    
                    int max;
                    // Fewer than two elements are all shown. With two or more, max is one, so only
                    // the first element appears (five elements still give one label).
                    if (referencedElements.size() < TRACED_ELEMENTS_PER_REFERENCE_COUNT) {
                        max = referencedElements.size();
                    } else   {
                        max = TRACED_ELEMENTS_PER_REFERENCE_COUNT - 1;
                    }

                    Iterator<EObject> elementsIt = referencedElements.iterator();
                    EObject element;
                    for (int i = 0; i < max; i++) {
                        element = elementsIt.next();
                        labelBuilder.append(getElementLabel(element, false, true));
                        
                        if (i < (max - 1)) {
                            labelBuilder.append(", ");
                        }
                    }
                }
            }
        } else {
            labelBuilder.append("Description: ");
            labelBuilder.append(description);
        }
        
        
        labelBuilder.append(")");
        
        return labelBuilder.toString();
    }

    /**
     * The element must be in a resource, because its URI's file extension selects the viewer. When
     * there is no viewer, or its provider returns null, labelling falls back to reflection.
     */
    public static String getElementLabel(EObject element, boolean includeType, boolean shorten) {
        String label = null;
        
        if (includeType) {
            label = element.eClass().getName();
        } else {
            label = "";
        }
        
        final String fileExtension = element.eResource().getURI().fileExtension();
        final AbstractModelElementViewer elementViewer = ModelElementViewerFactory.getInstance().createViewer(fileExtension);
        
        if (elementViewer != null) {
            Map<String, Object> options = new HashMap<String, Object>();
            // The type is prefixed here, so the provider leaves it out.
            options.put("includeType", false);
            
            final String labelByProvider = elementViewer.getLabelProvider().getLabel(element, options);
            if (labelByProvider != null) {
                return label + " " + _processLabel(labelByProvider, shorten);
            }
        }
        
        return getElementLabelReflectively(element, includeType, shorten);
    }
    
    /**
     * A non-null "name" feature value wins. Otherwise up to three non-null, non-EObject, non-list
     * values are listed, each shortened: attributes id=7 and kind=A plus an object reference give
     * "id: 7, kind: A".
     */
    public static String getElementLabelReflectively(EObject element, boolean includeType, boolean shorten) {
        String label = null;
        
        if (includeType) {
            label = element.eClass().getName() + " ";
        } else {
            label = "";
        }
        
        boolean nameFeatureUsed = false;
        final EStructuralFeature nameFeature = element.eClass().getEStructuralFeature("name");
        if (nameFeature != null) {
            final Object nameValue = element.eGet(nameFeature);
            
            if (nameValue != null) {
                label += nameValue;
                nameFeatureUsed = true;
            }
        }
        
        if (!nameFeatureUsed) {
            List<EStructuralFeature> features = element.eClass().getEAllStructuralFeatures();
            
            int featureCount = 0;
            List<String> featureValues = new ArrayList<String>();
            
            for (EStructuralFeature feature : features) {
                if (featureCount >= LABEL_FEATURE_COUNT) {
                    break;
                }
                
                final Object featureValue = element.eGet(feature);
                if (featureValue != null && !(featureValue instanceof EObject) && !(featureValue instanceof List<?>)) {
                    featureValues.add(feature.getName() + ": " + _processLabel(featureValue.toString(), true));
                    featureCount++;
                }
            }
            
            if (!featureValues.isEmpty()) {
                label += TraceinoUtil.joinStringCollection(featureValues, ", ");
            }
        }
        
        // Only reachable when includeType is false, since the type prefix makes the label
        // non-empty. toString then gives at least some text.
        if (label.equals("")) {
            return element.toString();
        }
        
        return label;
    }

    /**
     * Truncated labels are MAX_LABEL_LENGTH characters plus "...", so three characters longer than
     * the limit.
     */
    private static String _processLabel(String label, boolean shorten) {
        if (!shorten) {
            return label;
        }
        
        if (label.length() > IModelLabelProvider.MAX_LABEL_LENGTH) {
            return label.substring(0, IModelLabelProvider.MAX_LABEL_LENGTH).concat("...");
        }
        
        return label;
    }
    
    @SuppressWarnings("unchecked")
    public static boolean isElementLinkedByTrace(EObject trace, EObject element) {
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is not a trace: " + trace);
        }
        
        final TTrace traceType = (TTrace) trace.eClass();
        final Set<TReference> traceReferences = getTraceReferencesOfType(traceType, element.eClass());
        
        if (traceReferences.isEmpty()) {
            return false;
        }
        
        for (TReference traceReference : traceReferences) {
            Collection<EObject> linkedElements = getTraceReferenceLinkedElements(trace, traceReference);
        
            // A direct containment check runs first. The structural fallback below runs only when
            // this check fails.
            if (linkedElements.contains(element)) {
                return true;
            }
            
            /*
             * The same logical element may be loaded as different instances (e.g. from different resource
             * sets), so fall back to comparing elements of resources with the same URI structurally.
             */
            
            final URI elementResourceURI = element.eResource().getURI();
            // The helper is created for each reference. Each structural comparison is limited to
            // linked elements whose resource URI equals the element's resource URI. Both sides
            // must be in resources.
            EcoreUtil.EqualityHelper equalityHelper = new EcoreUtil.EqualityHelper();
            
            for (EObject linkedElement : linkedElements) {
                final URI linkedResourceURI = linkedElement.eResource().getURI();
                
                if (linkedResourceURI.equals(elementResourceURI)) {
                    if (equalityHelper.equals(element, linkedElement)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * getAllContents walks the whole tree, so nested subpackages are included as well as root
     * packages.
     */
    public static Set<EPackage> getPackagesOfMetaModel(Resource metamodel) {
        Set<EPackage> packages = new HashSet<EPackage>();
        
        TreeIterator<EObject> objts = metamodel.getAllContents();
        
        while (objts.hasNext()) {
            EObject obj = objts.next();
            
            if (obj instanceof EPackage) {
                packages.add((EPackage) obj);
            }
        }
        
        return packages;
    }
    
    /**
     * Returns the first resource whose URI equals the given one, or null when none does.
     */
    public static Resource getResourceByURI(ResourceSet rs, URI uri) {
        for (Resource r : rs.getResources()) {
            if (r.getURI().equals(uri)) {
                return r;
            }
        }
        
        return null;
    }
    
    /**
     * Returns true as soon as any element at any depth belongs to a package with the same nsURI as
     * a metamodel package. A model mixing several metamodels therefore passes for each of them.
     */
    public static boolean isModelInstanceOfMetaModel(Resource model, Resource metamodel) {
        if (model.getContents().isEmpty()) {
            System.err.println("Warning: Model is empty: " + model.getURI().toString());
            return false;
        }
        
        TreeIterator<EObject> contentsIt = model.getAllContents();
        Set<EPackage> packages = getPackagesOfMetaModel(metamodel);
        
        EObject currentElement;
        String mNs;
        
        while (contentsIt.hasNext()) {
            currentElement = contentsIt.next();
            
            mNs = currentElement.eClass().getEPackage().getNsURI();
            
            for (EPackage pkg : packages) {
                if (pkg.getNsURI().equals(mNs)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public static boolean resourceSetContainsResourceWithURI(ResourceSet rs, URI uri) {
        for (Resource cr : rs.getResources()) {
            if (cr.getURI().equals(uri)) {
                return true;
            }
        }
        
        return false;
    }
        
    /**
     * The class must be in a resource. Registry packages come from its resource set, or from the
     * global registry when there is none.
     */
    public static Set<EClass> getAllKnownSubclasses(EClass clz) {
        ResourceSet rs = clz.eResource().getResourceSet();
        EPackage.Registry reg = null;

        if (rs != null) {
            reg = rs.getPackageRegistry();
        } else {
            reg = EPackage.Registry.INSTANCE;
        }

        Iterator<String> packageURIsIt = reg.keySet().iterator();
        EPackage pkg;
        Set<EClass> classes = new HashSet<EClass>();

        while (packageURIsIt.hasNext()) {
            // getEPackage can load packages that are only registered as descriptors, so this loop
            // may trigger metamodel loading.
            pkg = reg.getEPackage(packageURIsIt.next());

            for (EClassifier classifier : pkg.getEClassifiers()) {
                if (!(classifier instanceof EClass)) {
                    continue;
                }

                EClass currentClass = (EClass) classifier;

                // Unlike isKindOf, this compares by identity. The class itself is never added,
                // since getEAllSuperTypes excludes it.
                if (currentClass.getEAllSuperTypes().contains(clz)) {
                    classes.add(currentClass);
                }
            }
        }

        return classes;
    }
    
    
    /**
     * The string is split at the first colon only. "ocl:self.x > 0" gives language "ocl" and value
     * "self.x > 0", "a:b:c" gives "a" and "b:c", and no colon gives null.
     */
    public static ConstraintValueDescriptor parseConstraint(String constraint) {
        int delimiterPos = constraint.indexOf(":");
        
        if (delimiterPos == -1) {
            return null;
        }
        
        String lang = constraint.substring(0, delimiterPos);
        String value = constraint.substring(delimiterPos + 1);
        
        return new ConstraintValueDescriptor(lang, value);
    }
    
    /**
     * Returns the outermost container of the class, so for nested packages this is the top package
     * and not the class's direct package.
     */
    public static final EPackage getRootPackage(EClass clz) {
        EObject rootContainer = EcoreUtil.getRootContainer(clz);
 
        if (!(rootContainer instanceof EPackage)) {
            throw new RuntimeException("Package as container for class " + clz + " expected.");
        }
        
        return (EPackage) rootContainer;
    }
    
    /**
     * The prefix test is case-sensitive and only recognises the two http schemes.
     */
    public static boolean isRemoteURI(URI uri) {
        return uri.toString().startsWith("http://") || uri.toString().startsWith("https://");
    }

    public static URI toRemoteURI(URI uri) {
        if (uri.isPlatformResource()) {
            return URI.createURI(uri.toString().replace("platform:/resource/", "http://"));
        } else if (uri.isPlatformPlugin()) {
            return URI.createURI(uri.toString().replace("platform:/plugin/", "http://"));
        } else if (!isRemoteURI(uri)) {
            return URI.createURI("http://" + uri.toString());
        }

        return uri;
    }
    
    /**
     * Runs an operation on the given resource set with the default execution options: only one operation
     * is allowed at the same time.
     */
    public static synchronized void executeOperationOnResourceSet(ResourceSet resourceSet, final Runnable operation) throws InterruptedException, RollbackException {
        // Both execute methods lock the same class monitor. A nested call from inside the
        // operation on the same thread re-enters instead of blocking.
        executeOperationOnResourceSetWithOptions(resourceSet, operation, DEFAULT_EXECUTION_OPTIONS);
    }
    
    /**
     * Runs an operation on the given resource set: only one operation is allowed at the same time. If the
     * resource set has a transactional editing domain, the operation is executed as a recording command
     * with the given options, otherwise it is run directly.
     */
    public static synchronized void executeOperationOnResourceSetWithOptions(ResourceSet resourceSet, final Runnable operation, Map<String, Object> executionOptions) throws InterruptedException, RollbackException {
        // Without a transactional editing domain, the operation runs directly with no transaction,
        // and the options are not used.
        EditingDomain domain = TransactionUtil.getEditingDomain(resourceSet);
        
        if (domain instanceof TransactionalEditingDomain) {
            TransactionalCommandStack stack = (TransactionalCommandStack) domain.getCommandStack();
            
            // TransactionalCommandStack.execute with options is what can throw
            // InterruptedException and RollbackException to the caller.
            stack.execute(new RecordingCommand((TransactionalEditingDomain) domain) {
                @Override
                protected void doExecute() {
                    operation.run();
                }
            }, executionOptions);
        } else {
            operation.run();
        }
    }
    
    /**
     * A single shared mutable map is used. Entries added to it affect every later call of
     * executeOperationOnResourceSet.
     */
    public static final Map<String, Object> DEFAULT_EXECUTION_OPTIONS = new HashMap<String, Object>();
    static {
        /* 
         * Ensure that the operation is run without undo functionality. Ensure that the operation runs
         * silently without notifications and trigger actions.
         */
        DEFAULT_EXECUTION_OPTIONS.put("no_undo", true);
        DEFAULT_EXECUTION_OPTIONS.put("silent", true);
        DEFAULT_EXECUTION_OPTIONS.put("no_triggers", true);
    }
    
    /**
     * Returns null when the trace's class has no feature named "tdescription". A non-trace throws.
     */
    public static EStructuralFeature getTraceDescriptionFeature(EObject trace) {
        if (!isTrace(trace)) {
            throw new RuntimeException("Element is no trace: " + trace);
        }
        
        return trace.eClass().getEStructuralFeature("tdescription");
    }
    
    public static String getTraceDescription(EObject trace) {
        // The feature value is cast to String, and an unset value gives null, which getTraceLabel
        // treats as having no description.
        final EStructuralFeature descriptionFeature = getTraceDescriptionFeature(trace);
        if (descriptionFeature != null) {
            return (String) trace.eGet(descriptionFeature);
        }
        
        return null;
    }
    
    /**
     * Unlike getElementLabel, this throws a checked TraceException for an element without a
     * resource instead of failing on the URI access.
     */
    public static IModelLabelProvider getLabelProviderForElement(EObject element) throws TraceException {
        final Resource resource = element.eResource();
        
        if (resource == null) {
            throw new TraceException("Element is not contained in a resource.");
        }
        
        return ModelElementViewerFactory.getInstance().getLabelProvider(resource.getURI().fileExtension());
    }
    
    /**
     * Returns null when the resource is missing. Display.getCurrent() gives the display of the
     * calling thread, so this is meant to be called from a UI thread.
     */
    public static final Image getImage(String path, Class<?> caller) {
        // Load the image relative to the caller class
        InputStream iStream = caller.getResourceAsStream(path);
        
        if (iStream == null) {
            return null;
        }
        
        try {
            ImageData imageData = new ImageData(iStream);
            return new Image(Display.getCurrent(), imageData);
        } finally {
            // The stream is closed whether or not ImageData construction succeeds. A close failure
            // is ignored because the data has already been read.
            try {
                iStream.close();
            } catch (IOException e) {
                // the image data is read already
            }
        }
    }
}
