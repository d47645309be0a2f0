// Stand-in for the framework class GJaxbProcessStatusType (the monitoring record's data model).
package fr.belmerix.gind.eventcommonsdata;

public enum GJaxbProcessStatusType {
	RUNNING, CRASHED
}
