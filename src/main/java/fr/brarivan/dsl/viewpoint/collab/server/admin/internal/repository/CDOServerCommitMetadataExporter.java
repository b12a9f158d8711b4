/*
 * Records the size of a commit on an Activity as three string properties, newObjects,
 * modifiedObjects and deletedObjects, each holding the length of the matching list in the commit
 * info.
 */
package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

import fr.brarivan.dsl.viewpoint.collab.activity.model.activitymetadata.Activity;
import fr.brarivan.dsl.viewpoint.collab.activity.model.api.activitymetadata.AbstractCDOCommitMetadataExporter;

import java.util.List;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.common.revision.CDOIDAndVersion;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;

/**
 * Exports commit metadata on the server side, counting new, modified and deleted objects.
 *
 */
public class CDOServerCommitMetadataExporter extends AbstractCDOCommitMetadataExporter {

    @Override
    protected void addChanges(CDOCommitInfo current, Activity activity, boolean computeImpactedRepresentations) {
        // Counts are added only when the commit's repository supports audits; otherwise the
        // activity gets none of these properties. For example, a commit with 2 new, 1 changed and
        // 0 detached objects adds the values 2, 1 and 0.
        if (current.getCommitInfoManager().getRepository().isSupportingAudits()) {
            final List<CDOIDAndVersion> detachedObjects = current.getDetachedObjects();
            final List<CDORevisionKey> changedObjects = current.getChangedObjects();
            final List<CDOIDAndVersion> newObjects = current.getNewObjects();
            activity.getProperties().add(createProperty("newObjects", String.valueOf(newObjects.size()))); //$NON-NLS-1$
            activity.getProperties().add(createProperty("modifiedObjects", String.valueOf(changedObjects.size()))); //$NON-NLS-1$
            activity.getProperties().add(createProperty("deletedObjects", String.valueOf(detachedObjects.size()))); //$NON-NLS-1$
        }
    }
    
}
