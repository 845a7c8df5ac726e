package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;

/**
 * Класс-обертка для сериализации объекта профайла банковской карты.
 */
public class TransferMPPCardProfileHex
{
	/** Данные по оценке рисков: СУР и БВП. */
	private TransferCardRiskManagementDataHex	cardRiskManagementData;
	/** Профайл бесконтатного платежного приложения. */
	private TransferContactlessPaymentDataHex	contactlessPaymentData;

	/**
	 * Leaves both parts null, so both must be set before createInstanceMPPCardProfile is called.
	 */
	public TransferMPPCardProfileHex()
	{
	}

	/**
	 * Конструктор.
	 * 
	 * @param cardRiskManagementData
	 *          данные по оценке рисков: СУР и БВП
	 * @param contactlessPaymentData
	 *          данные профайла бесконтатного платежного приложения
	 */
	public TransferMPPCardProfileHex(
			final TransferCardRiskManagementDataHex cardRiskManagementData, final TransferContactlessPaymentDataHex contactlessPaymentData)
	{
		// References are stored as given. Later changes to the passed objects show up in the
		// profile created from them.
		this.cardRiskManagementData = cardRiskManagementData;
		this.contactlessPaymentData = contactlessPaymentData;
	}

	/**
	 * Создает инстанс {@link MPPCardProfile} из текущих параметров.
	 * 
	 * @return {@link MPPCardProfile}.
	 * @throws TransferException
	 */
	public MPPCardProfile createInstanceMPPCardProfile() throws TransferException
	{
		// A null part causes a NullPointerException here, not a TransferException. Risk-management
		// data is converted first, so its failure is reported before the contactless data is
		// touched.
		return new MPPCardProfile(cardRiskManagementData.createInstanceCardRiskManagementData(),
				contactlessPaymentData.createInstanceContactlessPaymentData());
	}

	public TransferCardRiskManagementDataHex getCardRiskManagementData()
	{
		return cardRiskManagementData;
	}

	public TransferContactlessPaymentDataHex getContactlessPaymentData()
	{
		return contactlessPaymentData;
	}

	public void setCardRiskManagementData(
			final TransferCardRiskManagementDataHex cardRiskManagementData)
	{
		this.cardRiskManagementData = cardRiskManagementData;
	}

	public void setContactlessPaymentData(
			final TransferContactlessPaymentDataHex contactlessPaymentData)
	{
		this.contactlessPaymentData = contactlessPaymentData;
	}
}
