/*
 * Keeps, for each workspace model resource, a companion trace application model stored beside it
 * as name.traceapplication, and loads or creates it in one shared transactional editing domain.
 * loadTraceApplicationModelForModel resolves the model's workspace file, then either loads the
 * companion file or creates and saves a fresh one, caching the result in two maps. Edits go
 * through applyTraceApplicationModelModification, which wraps them in a recorded command when the
 * resource belongs to the shared domain, and the resource stays in modifiedResources until
 * saveModifiedModels writes it out. Observers registered via Observable are notified after
 * additions, saves and each new registration.
 */
package org.welmevex.traceino.traceapplication.ui;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

import traceapplication.TraceApplication;
import traceapplication.TraceDirection;
import traceapplication.TraceModelApplication;
import traceapplication.TraceReferenceApplication;
import traceapplication.TraceapplicationFactory;

/**
 * Handles editing of trace application models, ensures that all loaded models
 * are edited in the same editing domain.
 * 
 */
public class TraceApplicator extends Observable {

  /**
   * File extension of the companion model; for a model a.ecore the companion is a.traceapplication
   * in the same folder.
   */
  public static final String TRACE_APPLICATION_MODEL_EXTENSION = "traceapplication";

  /**
   * Created lazily by getInstance, the only way to obtain one, since the constructor is private.
   */
  private static TraceApplicator _instance;

  /**
   * Looked up by ID at construction, so every trace application model shares this domain with any
   * other code that looks up the same ID; getEditingDomain compares resources against its resource
   * set.
   */
  private TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Registry.INSTANCE.getEditingDomain("org.welmevex.traceino.editingDomain");

  /**
   * Maps each loaded trace application model to the resource it lives in;
   * applyTraceApplicationModelModification and saveTraceApplicationModel find the resource here.
   */
  private Map<TraceModelApplication, Resource> model2ResourceMap;

  /**
   * Cache from a source model resource to its trace application model, checked first by
   * loadTraceApplicationModelForModel so each source model is loaded once.
   */
  private Map<Resource, TraceModelApplication> model2ApplicationModelMap;

  /**
   * Resources with unsaved edits; being a set, marking the same resource twice, as
   * addTraceApplication does, keeps one entry.
   */
  private Set<Resource> modifiedResources;

  private IResourceChangeListener resourceChangeListener;

  private TraceApplicator() {
    modifiedResources = new HashSet<Resource>();
    model2ResourceMap = new HashMap<TraceModelApplication, Resource>();
    model2ApplicationModelMap = new HashMap<Resource, TraceModelApplication>();
    resourceChangeListener = new IResourceChangeListener() {
      public void resourceChanged(IResourceChangeEvent event) {
        // TODO: currently, trace application models are not deleted, even when
        // the referenced model is deleted
      }
    };
    ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
  }

  public static TraceApplicator getInstance() {
    if (_instance == null) {
      _instance = new TraceApplicator();
    }
    return _instance;
  }

  /**
   * Returns a {@link TraceModelApplication} for the given model. The returned
   * model is already "freezed" for editing with valid editing domain etc.
   * 
   * 
   * @param model
   * @param forceCreate
   *          Whether to force the creation of a {@link TraceModelApplication}
   *          if none exists for the model.
   */
  public TraceModelApplication loadTraceApplicationModelForModel(Resource model, boolean forceCreate) {
    // A cached result wins, so forceCreate has no effect for a model already loaded.
    if (model2ApplicationModelMap.containsKey(model)) {
      return model2ApplicationModelMap.get(model);
    }

    URI modelURI = model.getURI();
    // Throws a RuntimeException if the URI is neither a platform URI nor a file URI under the
    // workspace location.
    IFile workspaceFile = getWorkspaceFile(modelURI);
    if (!workspaceFile.exists()) {
      throw new IllegalArgumentException("Model could not be found in workspace: " + modelURI.toString());
    }
    // For a model at platform:/resource/p/m/a.ecore the name is a and the companion file is
    // /p/m/a.traceapplication.
    String modelName = modelURI.trimFileExtension().lastSegment();
    IContainer modelFolder = workspaceFile.getParent();
    IFile applicationModelFile = modelFolder.getFile(new Path(modelName + "." + TRACE_APPLICATION_MODEL_EXTENSION));

    TraceModelApplication applicationModel = null;
    URI applicationModelURI = URI.createPlatformResourceURI(applicationModelFile.getFullPath().toString(), true);
    // With no file and forceCreate false, nothing is cached and null is returned.
    if (!applicationModelFile.exists()) {
      // no application model exists for this model yet
      if (forceCreate) {
        Resource traceApplicationModelResource = editingDomain.getResourceSet().createResource(applicationModelURI);
        // A newly created model is saved, which unloads it, and then put into the maps again, so
        // later edits run in the shared domain.
        applicationModel = createApplicationModel(traceApplicationModelResource);
        model2ResourceMap.put(applicationModel, traceApplicationModelResource);
        try {
          saveTraceApplicationModel(applicationModel);
          model2ResourceMap.put(applicationModel, traceApplicationModelResource);
          model2ApplicationModelMap.put(model, applicationModel);
          // Refreshes the folder one level deep so the workspace sees the file the save just
          // wrote.
          modelFolder.refreshLocal(IContainer.DEPTH_ONE, new NullProgressMonitor());
        } catch (Exception e) {
          // Any failure, including a TraceApplicationException from the save, is rethrown
          // unchecked.
          throw new RuntimeException(e);
        }
      }
    }
    else {
      // trace application model file already exists
      Resource traceApplicationModelResource = editingDomain.getResourceSet().getResource(applicationModelURI, true);
      // Loading with loadOnDemand true parses the file; an empty file gets a fresh root through
      // createApplicationModel, which is not saved here.
      applicationModel = loadTraceApplicationModelFromResource(traceApplicationModelResource);
      model2ResourceMap.put(applicationModel, traceApplicationModelResource);
      model2ApplicationModelMap.put(model, applicationModel);
    }
    return applicationModel;
  }

  private static void refreshWorkspaceFolder(IContainer container) {
  }

  /**
   * Loads and if required creates the trace application model from the given
   * trace application model resource, the given resource must be a resource
   * created by the application models resource set.
   * 
   * @param r
   *          {@link Resource} containing the application model.
   */
  private TraceModelApplication loadTraceApplicationModelFromResource(Resource r) {
    TraceModelApplication applicationModel = null;
    List<EObject> contents = r.getContents();
    // Only the first root is inspected; a file whose first root is another type is rejected with a
    // RuntimeException naming its URI.
    if (contents.isEmpty()) {
      applicationModel = createApplicationModel(r);
    }
    else {
      EObject rootElement = contents.get(0);
      if (!(rootElement instanceof TraceModelApplication)) {
        throw new RuntimeException("Invalid trace application model: " + r.getURI().toString());
      }
      else {
        applicationModel = (TraceModelApplication) rootElement;
      }
    }
    return applicationModel;
  }

  /**
   * Creates a new application model and adds it as the root object of the
   * given {@link Resource}.
   */
  private TraceModelApplication createApplicationModel(Resource r) {
    // The two directions, up and down, are added while the model is still detached, so only
    // attaching it to the resource goes through the domain.
    final TraceModelApplication applicationModel = TraceapplicationFactory.eINSTANCE.createTraceModelApplication();
    // add the trace directions
    TraceDirection directionUp = TraceapplicationFactory.eINSTANCE.createTraceDirection();
    directionUp.setName("up");
    applicationModel.getDirections().add(directionUp);
    TraceDirection directionDown = TraceapplicationFactory.eINSTANCE.createTraceDirection();
    directionDown.setName("down");
    applicationModel.getDirections().add(directionDown);

    Runnable cmd = new Runnable() {
      public void run() {
        r.getContents().add(applicationModel);
      }
    };
    // getEditingDomain yields null for a resource outside the shared resource set, and null fails
    // the instanceof test, so such resources are changed directly.
    EditingDomain domain = getEditingDomain(r);
    if (domain instanceof TransactionalEditingDomain) {
      // Changes to a resource in a transactional domain must run inside a write transaction; a
      // RecordingCommand on the command stack provides one and records the change for undo.
      domain.getCommandStack().execute(new RecordingCommand((TransactionalEditingDomain) domain) {

        @Override
        public void doExecute() {
          try {
            cmd.run();
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
    }
    else {
      cmd.run();
    }
    return applicationModel;    
  }

  /**
   * Adds a TraceApplication targeting toClass, then marks the resource modified and notifies
   * observers after the command has run.
   */
  public TraceApplication addTraceApplication(TraceModelApplication model, EClass toClass) {
    final TraceApplication traceApplication = TraceapplicationFactory.eINSTANCE.createTraceApplication();
    traceApplication.setAppliedTo(toClass);
    applyTraceApplicationModelModification(model, new Runnable() {
      public void run() {
        model.getTraceApplications().add(traceApplication);
      }
    });
    resourceModified(model.eResource());
    fireChange();
    return traceApplication;
  }

  public TraceReferenceApplication addTraceReferenceApplication(TraceApplication traceApplication, EReference toReference) {
    // Requires the trace application to be directly contained in a TraceModelApplication; the cast
    // fails otherwise.
    final TraceModelApplication model = (TraceModelApplication) traceApplication.eContainer();
    final TraceReferenceApplication traceReferenceApplication = TraceapplicationFactory.eINSTANCE.createTraceReferenceApplication();
    traceReferenceApplication.setAppliedTo(toReference);
    applyTraceApplicationModelModification(model, new Runnable() {
      public void run() {
        traceApplication.getTraceReferenceApplications().add(traceReferenceApplication);
      }
    });
    applicationModelModified(model);
    fireChange();
    return traceReferenceApplication;
  }

  /**
   * Saves the given trace application model and unloads it afterwards.
   * 
   * @param applicationModel
   * @throws TraceApplicationException
   */
  private void saveTraceApplicationModel(TraceModelApplication applicationModel) throws TraceApplicationException {
    // The resource comes from model2ResourceMap, so the model must be registered there before this
    // call.
    final Resource resource = model2ResourceMap.get(applicationModel);
    EditingDomain domain = getEditingDomain(resource);
    // runExclusive gives exclusive read access while saving; an IOException is wrapped unchecked
    // inside and, like an interruption, surfaces as TraceApplicationException.
    if (domain instanceof TransactionalEditingDomain) {
      try {
        ((TransactionalEditingDomain) domain).runExclusive(new Runnable() {
          public void run() {
            try {
              resource.save(Collections.EMPTY_MAP);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        });
      } catch (Exception e) {
        throw new TraceApplicationException(e);
      }
    }
    else {
      // Outside the shared domain a save failure surfaces unchecked instead of as
      // TraceApplicationException.
      try {
        resource.save(Collections.EMPTY_MAP);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    IFile workspaceFile = getWorkspaceFile(resource.getURI());
    refreshWorkspaceFolder(workspaceFile.getParent());

    // Unloading drops the model from both maps and from modifiedResources, so a caller that keeps
    // using it must register it again, as loadTraceApplicationModelForModel does.
    unloadTraceApplicationModel(applicationModel);
    // TODO: all resources in the model resource set must be set to not loaded

    fireChange();
  }

  /**
   * Removes all data structures relevant for the given application model and
   * the related resources.
   * 
   * @param model
   */
  private void unloadTraceApplicationModel(TraceModelApplication model) {
    // Reverse lookup by identity: keys are collected first and removed afterwards, since removing
    // while iterating the key set would throw ConcurrentModificationException.
    if (model2ApplicationModelMap.containsValue(model)) {
      // get all resources related to the application model
      Set<Resource> models = new HashSet<Resource>();
      for (Resource r : model2ApplicationModelMap.keySet()) {
        if (model2ApplicationModelMap.get(r) == model) {
          models.add(r);
        }
      }

      // now remove them from the approapriate datastructure
      for (Resource r : models) {
        model2ApplicationModelMap.remove(r);
      }
    }
    Resource resource = model2ResourceMap.get(model);
    // Dropping the resource here keeps saveModifiedModels from writing it again.
    if (modifiedResources.contains(resource)) {
      modifiedResources.remove(resource);
    }
    model2ResourceMap.remove(model);
  }

  private TransactionalEditingDomain getEditingDomain(Resource resource) {
    // Only resources in the shared domain's set get the domain; any other resource, including
    // null, gives null and is then edited directly.
    if (editingDomain.getResourceSet().getResources().contains(resource)) {
      return editingDomain;
    }
    else {
      return null;
    }
  }

  public void applyTraceApplicationModelModification(TraceModelApplication model, final Runnable runnable) {
    // An unregistered model yields a null resource and thus no domain, so the runnable runs
    // without a command.
    Resource resource = model2ResourceMap.get(model);
    EditingDomain domain = getEditingDomain(resource);
    Command cmd = null;
    if (domain instanceof TransactionalEditingDomain) {
      cmd = new RecordingCommand((TransactionalEditingDomain) domain) {

        public void doExecute() {
          try {
            runnable.run();
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      };
    }
    else {
      runnable.run();
    }
    if (cmd != null) {
      domain.getCommandStack().execute(cmd);
    }
    // Throws if the model is not contained in a resource, after the change has already been
    // applied.
    applicationModelModified(model);
  }

  private static URI trimFirstSegment(URI uri) {
    // Keeps only the first segment and cuts that prefix from the string: /p/m/a.ecore keeps /p,
    // leaving /m/a.ecore.
    URI firstSegment = uri.trimSegments(uri.segmentCount() - 1);
    return URI.createURI(uri.toString().substring(firstSegment.toString().length()));
  }

  private IFile getWorkspaceFile(URI uri) {
    IProject project = null;
    URI relativeURI = null;
    // For platform:/resource/p/m/a.ecore, segment 1 is the project p and the platform string
    // /p/m/a.ecore loses its first segment; for plugin URIs segment 1 is the plugin ID, used as a
    // project name.
    if (uri.isPlatformResource() || uri.isPlatformPlugin()) {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject(uri.segment(1));
      // remove project name
      relativeURI = URI.createURI(uri.toPlatformString(true));
      relativeURI = trimFirstSegment(relativeURI);
    }
    else if (uri.isFile()) {
      // File URIs must start with the string form of the workspace root location; the remainder
      // begins with the project name, which segment 0 then picks.
      String workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocationURI().toString();
      String uriString = uri.toString();
      if (!uriString.startsWith(workspacePath)) {
        throw new RuntimeException("Path " + uriString + " is not a workspace path.");
      }
      String relativePath = uriString.substring(workspacePath.length());
      relativeURI = URI.createURI(relativePath);
      project = ResourcesPlugin.getWorkspace().getRoot().getProject(relativeURI.segment(0));
      relativeURI = trimFirstSegment(relativeURI);
    }
    // Reached for URIs of any other scheme, which set no project.
    if (project == null) {
      throw new RuntimeException("Path is not a valid workspace path.");
    }

    return project.getFile(relativeURI.toString());
  }

  private void applicationModelModified(TraceModelApplication model) {
    Resource r = model.eResource();
    if (r == null) {
      throw new RuntimeException("Model is not contained in a resource:");
    }
    else {
      resourceModified(r);
    }
  }

  public boolean areModelsModified() {
    // True while any edit made since the last save or unload is pending.
    return !modifiedResources.isEmpty();
  }

  public void saveModifiedModels() throws TraceApplicationException {
    if (!areModelsModified()) {
      return;
    }
    try {
      // All modified resources are saved under one exclusive read, so no write transaction can
      // interleave; the first IOException stops the loop and is rethrown as
      // TraceApplicationException.
      editingDomain.runExclusive(new Runnable() {
        public void run() {
          for (Resource res : modifiedResources) {
            try {
              res.save(Collections.EMPTY_MAP);
            } catch (IOException e) {
              throw new RuntimeException(e);
            }
          }
        }
      });
    } catch (Exception e) {
      throw new TraceApplicationException(e);
    }
    // Cleared only after every save succeeded; after a failure all entries remain, including ones
    // already saved, and are written again next time.
    modifiedResources.clear();
  }

  private void resourceModified(Resource r) {
    modifiedResources.add(r);
  }

  /**
   * Fires at once so a new observer gets a notification right away; every other registered
   * observer is notified too.
   */
  public synchronized void addObserver(Observer o) {
    super.addObserver(o);
    fireChange();
  }

  private void fireChange() {
    // Observable ignores notifyObservers unless the changed flag is set first.
    setChanged();
    notifyObservers();
    clearChanged();
  }

}
