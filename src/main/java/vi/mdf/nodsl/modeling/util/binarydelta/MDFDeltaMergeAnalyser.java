/*
 * Reads a binary delta and works out which of its objects are tied to the main model, so callers
 * can find orphaned delta objects and those that must be added rather than changed. The
 * constructor opens one reader and shares it with MDFDeltaMergeHelper. analyseCompositeRelations
 * reads the strings block, the object records and then the relations, in stream order. It fills a
 * map of DeltaObjectInfo by xmiid and marks parents and model links. The three query methods read
 * that map and return empty lists until analysis has filled it, and finish releases the reader.
 */
package vi.mdf.nodsl.modeling.util.binarydelta;

import aquintos.core.mm.container.MContainerInstance;
import aquintos.deltamodel.data.IBinaryModelWrapper;
import aquintos.deltamodel.io.IBinaryReader;
import aquintos.log.Log;
import aquintos.mdf.bridge.IMDFModelBridge;
import aquintos.mm.impl.m2m.rm3.core.IOutermostPackage;
import aquintos.uuid.ComposedUUIDParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.novosoft.mdf.ext.MDFObject;
import ru.novosoft.mdf.ext.MDFOutermostPackage;
import ru.novosoft.mdf.impl.RunStates;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

public class MDFDeltaMergeAnalyser {
	
	private final IBinaryReader _deltaModelReader;
	private final MDFDeltaMergeHelper _deltaMergeHelper;
	private final MDFOutermostPackage _outermostPackage;
	private final IMDFModelBridge<?, ?, ?> _bridge;
	
	/**
	 * Delta objects keyed by xmiid; null until calculate runs.
	 */
	private Map<String, DeltaObjectInfo> _deltaObjects;
	
	/**
	 * Class names whose unlinked objects are forced to count as linked; null or empty turns that
	 * pass off.
	 */
	private final  Collection<String> _typesToKeep;
	
	public MDFDeltaMergeAnalyser(IBinaryModelWrapper binaryDeltaModelWrapper, IOutermostPackage<MDFObject> outermostPackage, Collection<String> typesToKeep) throws IOException {
		this._deltaModelReader = binaryDeltaModelWrapper.createReader();
		// The helper gets this same reader, so its object reads advance the stream position that
		// calculate continues from.
		this._deltaMergeHelper = new MDFDeltaMergeHelper(_deltaModelReader);
		this._outermostPackage = (MDFOutermostPackage)outermostPackage;
		this._bridge = _outermostPackage.getBridge();
		_deltaObjects = null;
		_typesToKeep = typesToKeep;
	}
	
	@SuppressWarnings("boxing")
	public void analyseCompositeRelations() throws Exception {
		
		// Authority management and dynamic loading are both disabled while the callable runs, and
		// an empty map is passed along with the states.
		List<RunStates> states = new ArrayList<>();
		states.add(RunStates.AUTHORITY_MANAGMENT_DISABLED);
		states.add(RunStates.DISABLED_DYNAMIC_LOAD);
		
		((IInternalMDFOutermostPackage)_outermostPackage).runWithStates(new Callable<Object>() {
			
			@Override
			public Object call() throws Exception {
				
				try {
					// Consumes the strings block before the object records.
					_deltaModelReader.readStringsByteArray();
					Map<String, DeltaObjectInfo> deltaObjects = _deltaMergeHelper.readContainedObjectsFromDelta();
					calculate(deltaObjects);
					
				} catch (IOException e) {
					// Logged and then rethrown from the callable, so the failure is not swallowed
					// here.
					Log.logException("unexpected error while reading/analizing binary-delta", e, new Object[0]);
					throw e;
				}
				
				return null;
			}
		}, states, Collections.emptyMap());
	}
	
	@SuppressWarnings("boxing")
	private void calculate(Map<String, DeltaObjectInfo> deltaObjects) throws IOException {
		
			// Stored before the relation loop so the query methods see the same objects that the
			// loop marks.
			_deltaObjects = deltaObjects;
			
			// The loop ends at the first marker that is negative and not -2, for example -1.
			int relationMarker;
			
			// -2 starts a new relation, non-negative markers continue the current one
			for (relationMarker = _deltaModelReader.readNextRelationBegin();
				(relationMarker == -2) || relationMarker >= 0;
				relationMarker = _deltaModelReader.readNextRelationBegin()) {
				
				if (relationMarker == -2) {
					_deltaModelReader.readNextRelation();
				} else if  (relationMarker >= 0) {
					_deltaModelReader.readNextRelationContinue(relationMarker);
				}
				
				
				// Null when the loaded model has no element with the relation object's xmiid.
				MDFObject mdfTargetObject = (MDFObject) _outermostPackage.getElementByXmiId(_deltaModelReader.getRelationObject());
				
				String refObjName = _deltaModelReader.getRelationName();
				// When the opposite end is composite, the relation object is treated as the
				// container of the source object.
				boolean isOppositeComposite = _bridge.isOppositeComposite(refObjName);
				
				// Relations whose source is not a delta object are ignored.
				DeltaObjectInfo objInfo = deltaObjects.get(_deltaModelReader.getSourceObject());
				if (objInfo != null) {
					if (isOppositeComposite) {
						// Null when the container is not a delta object.
						DeltaObjectInfo parent = deltaObjects.get(_deltaModelReader.getRelationObject());
						objInfo.setParent(parent);
					}
					
					// The UUID is parsed again for each relation until the flag is set; a
					// container that the package reuses for the UUID's context links the object.
					if (objInfo.hasRefenceToModel() == false) {
						MContainerInstance<?> containerInstance = this._outermostPackage.getReusedContainerByUUID(ComposedUUIDParser.parseComposedUUID(objInfo.getUuid()).getContextUUID());
						if (containerInstance != null) {
							objInfo.hasRefenceToModel(true);
						}
					}
					
					// A composite relation from an element already in the loaded model links the
					// object directly.
					if (mdfTargetObject != null) {
						if (isOppositeComposite) {
							objInfo.hasRefenceToModel(true);
						}
					}
				}
			}
			
			// This second pass runs after all relations are read, so every parent link is known.
			// Example: a kept object C whose parent B is absent from the loaded model and whose
			// grandparent A is already linked. C and B both become linked and
			// add-instead-of-change, and the walk stops at A.
			if ((_typesToKeep != null) && (_typesToKeep.isEmpty() == false)) {
				Collection<DeltaObjectInfo> values = _deltaObjects.values();
				for (DeltaObjectInfo deltaObjectInfo : values) {
					
					// The class name is lower-cased before lookup, so entries in _typesToKeep must
					// be lower case to match.
					if (deltaObjectInfo.hasRefenceToModel() == false && _typesToKeep.contains(deltaObjectInfo.getClassName().toLowerCase())) {
						
						deltaObjectInfo.hasRefenceToModel(true);
						deltaObjectInfo.setAddInsteadOfChanged(true);
						
						DeltaObjectInfo parent = deltaObjectInfo.getParent();
						// The walk stops at the first ancestor already linked; each visited parent
						// is marked linked, so no parent is visited twice.
						while (parent != null && parent.hasRefenceToModel() == false) {
							
							MDFObject mdfTargetObject = (MDFObject) _outermostPackage.getElementByXmiId(parent.getXmiid());
							// Ancestors that already exist in the loaded model are linked but keep
							// their changed handling.
							if (mdfTargetObject == null) {
								parent.setAddInsteadOfChanged(true);
							}
							parent.hasRefenceToModel(true);
							parent = parent.getParent();
						}
					}
				}
			}
	}
	
	
	/**
	 * Xmiids of delta objects still unlinked after both passes.
	 */
	public Collection<String> getXmiIdsOfObjectsWithoutRelationsToMainModel() {
		if (_deltaObjects == null) {
			return Collections.emptyList();
		}
		
		List<String> result = new ArrayList<String>();
		
		for (DeltaObjectInfo objInfo : _deltaObjects.values()) {
			if (objInfo.hasRefenceToModel() == false) {
				result.add(objInfo.getXmiid());
			}
		}
				
		return result;
	}
	
	/**
	 * Same selection as the xmiid query, returning the info objects themselves.
	 */
	public Collection<DeltaObjectInfo> getObjectsWithoutRelationsToMainModel() {
		if (_deltaObjects == null) {
			return Collections.emptyList();
		}
		
		List<DeltaObjectInfo> result = new ArrayList<DeltaObjectInfo>();
		
		for (DeltaObjectInfo objInfo : _deltaObjects.values()) {
			if (objInfo.hasRefenceToModel() == false) {
				result.add(objInfo);
			}
		}
		
		return result;
	}
	
	/**
	 * In the code shown, calculate sets this flag only in its kept-types pass, so without types to
	 * keep the list is empty.
	 */
	public Collection<? extends String> getAddInsteadOfChange() {
		if (_deltaObjects == null) {
			return Collections.emptyList();
		}
		
		List<String> result = new ArrayList<String>();
		
		for (DeltaObjectInfo objInfo : _deltaObjects.values()) {
			if (objInfo.getAddInsteadOfChange()) {
				result.add(objInfo.getXmiid());
			}
		}
				
		return result;
	}
	
	/**
	 * An IOException from finish is logged and not rethrown, so callers never see it.
	 */
	public void finish() {
		if (_deltaModelReader == null) { return; }
		try {
			_deltaModelReader.finish();
		} catch (IOException e) {
			Log.logException("", e, new Object[0]);
		}
	}
	
	
}
