// Stand-in for the framework class GJaxbPatternType (the monitoring record's data model).
package fr.belmerix.gind.eventcommonsdata;

public enum GJaxbPatternType {
	IN_OUT
}
