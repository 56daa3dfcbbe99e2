package ie.galrirel.JData;

/**
 * Informix dialect used when the framework runs in Tomcat with several
 * connections (DBConnection.setSingleConnect(false)): the DBInformix dialect.
 */
public class DBInformixTomcat extends DBInformix {
}
