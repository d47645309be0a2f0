// Stand-in for the framework class GJaxbMessageMonitoring (the monitoring record, JSON root element).
package fr.belmerix.gind.eventcommonsdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlRootElement(name = "messageMonitoring")
@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbMessageMonitoring {

	private String processInstanceId;
	private String modelInstanceId;
	private GJaxbServiceInformation serviceInformation;
	private GJaxbPatternType pattern;
	private GJaxbDirectionType direction;
	private GJaxbProcessStatusType processStatus;
	private XMLGregorianCalendar date;
	private String content;
	private String taskName;
	private String taskId;
	private GJaxbMap map;

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setModelInstanceId(String modelInstanceId) {
		this.modelInstanceId = modelInstanceId;
	}

	public GJaxbServiceInformation getServiceInformation() {
		return serviceInformation;
	}

	public void setServiceInformation(GJaxbServiceInformation serviceInformation) {
		this.serviceInformation = serviceInformation;
	}

	public void setPattern(GJaxbPatternType pattern) {
		this.pattern = pattern;
	}

	public void setDirection(GJaxbDirectionType direction) {
		this.direction = direction;
	}

	public void setProcessStatus(GJaxbProcessStatusType processStatus) {
		this.processStatus = processStatus;
	}

	public void setDate(XMLGregorianCalendar date) {
		this.date = date;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public GJaxbMap getMap() {
		return map;
	}

	public void setMap(GJaxbMap map) {
		this.map = map;
	}
}
