/*
 * Describes a secure element through a type string, the raw CPLC text and up to three variant
 * objects: CBP, embedded and UICC. All five fields are independent and nullable. Nothing here ties
 * the type string to which variant is filled, so callers decide which getter to read.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import ru.telvilor.innovation.tsm.backend.api.model.se.CbpSecureElement;
import ru.telvilor.innovation.tsm.backend.api.model.se.EmbeddedSecureElement;
import ru.telvilor.innovation.tsm.backend.api.model.se.UiccSecureElement;

public class SecureElementInfo implements Serializable {
	private CbpSecureElement cbpSecureElement;
	private EmbeddedSecureElement embeddedSecureElement;
	/**
	 * Kept as an undecoded string; no parsing happens in this class.
	 */
	private String rawCplc;
	private String type;
	private UiccSecureElement uiccSecureElement;

	public CbpSecureElement getCbpSecureElement() {
		return cbpSecureElement;
	}

	public EmbeddedSecureElement getEmbeddedSecureElement() {
		return embeddedSecureElement;
	}

	public String getRawCplc() {
		return rawCplc;
	}

	public String getType() {
		return type;
	}

	public UiccSecureElement getUiccSecureElement() {
		return uiccSecureElement;
	}

	public void setCbpSecureElement(CbpSecureElement cbpSecureElement) {
		this.cbpSecureElement = cbpSecureElement;
	}

	public void setEmbeddedSecureElement(EmbeddedSecureElement embeddedSecureElement) {
		this.embeddedSecureElement = embeddedSecureElement;
	}

	public void setRawCplc(String rawCplc) {
		this.rawCplc = rawCplc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUiccSecureElement(UiccSecureElement uiccSecureElement) {
		this.uiccSecureElement = uiccSecureElement;
	}

	@Override
	public String toString() {
		// Lists all five fields; each variant object prints through its own toString or as null
		// when unset.
		return MoreObjects.toStringHelper(this).add("rawCplc", rawCplc).add("type", type).add("uiccSecureElement", uiccSecureElement)
				.add("embeddedSecureElement", embeddedSecureElement).add("cbpSecureElement", cbpSecureElement).toString();
	}
}
