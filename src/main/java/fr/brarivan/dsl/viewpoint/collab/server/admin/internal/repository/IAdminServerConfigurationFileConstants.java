package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.repository;

/**
 * Set of constants for the admin configuration files.
 * 
 */
public interface IAdminServerConfigurationFileConstants {

    /** H2 db adapter string. */
    String H2 = "h2"; //$NON-NLS-1$

    /** The folder of a repository's own folder that holds its database. */
    String DATABASE_FOLDER = "database"; //$NON-NLS-1$

    /** Generated comment string for the configuration file. */
    String GENERATED_COMMENT = "This file has been generated from the init.json located in the same folder."; //$NON-NLS-1$

    /** Modification warning string for the generated configuration file. */
    String MODIFICATION_WARNING_COMMENT = "It must not be modified without doing the same corresponding changes in its input.json seed."; //$NON-NLS-1$

    /**
     * Interface listing tags used in the admin configuration file.
     * 
     */
    interface TAG {
        /** CDO server main tag. */
        String CDOSERVER = "cdoserver"; //$NON-NLS-1$

        /** Acceptor tag. */
        String ACCEPTOR = "acceptor"; //$NON-NLS-1$

        /** Repository tag. */
        String REPOSITORY = "repository"; //$NON-NLS-1$

        /** Store tag. */
        String STORE = "store"; //$NON-NLS-1$

        /** Mapping strategy tag. */
        String MAPPING_STRATEGY = "mappingStrategy"; //$NON-NLS-1$

        /** DB adapter tag. */
        String DB_ADAPTER = "dbAdapter"; //$NON-NLS-1$

        /** Data source tag. */
        String DATA_SOURCE = "dataSource"; //$NON-NLS-1$

        /** Property tag. */
        String PROPERTY = "property"; //$NON-NLS-1$
    }

    /**
     * List attribute of the admin configuration file.
     * 
     */
    interface ATTRIBUTE {
        /** Type attribute. */
        String TYPE = "type"; //$NON-NLS-1$

        /** Listen address attribute. */
        String LISTEN_ADDRESS = "listenAddr"; //$NON-NLS-1$

        /** Port attribute. */
        String PORT = "port"; //$NON-NLS-1$

        /** Name attribute. */
        String NAME = "name"; //$NON-NLS-1$

        /** Override UUID attribute. */
        String OVERRIDE_UUID = "overrideUUID"; //$NON-NLS-1$

        /** Supporting audits attribute. */
        String SUPPORTING_AUDITS = "supportingAudits"; //$NON-NLS-1$

        /** Supporting branches attribute. */
        String SUPPORTING_BRANCHES = "supportingBranches"; //$NON-NLS-1$

        /** Supporting ecore attribute. */
        String SUPPORTING_ECORE = "supportingEcore"; //$NON-NLS-1$

        /** Qualified names attribute. */
        String QUALIFIED_NAMES = "qualifiedNames"; //$NON-NLS-1$

        /** To many references attribute. */
        String TO_MANY_REFERENCES = "toManyReferences"; //$NON-NLS-1$

        /** To one reference attribute. */
        String TO_ONE_REFERENCES = "toOneReferences"; //$NON-NLS-1$

        /** Class attribute. */
        String CLASS = "class"; //$NON-NLS-1$

        /** URL attribute. */
        String URL = "uRL"; //$NON-NLS-1$

        /** User attribute. */
        String USER = "user"; //$NON-NLS-1$

        /** Value attribute. */
        String VALUE = "value"; //$NON-NLS-1$

        /** Force zero based index attribute. */
        String FORCE_ZERO_BASED_INDEX = "forceZeroBasedIndex"; //$NON-NLS-1$

        /** With ranges attribute. */
        String WITH_RANGES = "withRanges"; //$NON-NLS-1$
    }
}
