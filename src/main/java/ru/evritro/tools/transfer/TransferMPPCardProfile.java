package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;

/**
 * Класс-обертка для сериализации объекта профайла банковской карты.
 */
public class TransferMPPCardProfile
{
	/** Данные по оценке рисков: СУР и БВП. */
	private TransferCardRiskManagementData	dataCRM;
	/** Профайл бесконтатного платежного приложения. */
	private TransferContactlessPaymentData	dataCL;

	/**
	 * Leaves both parts null, so both must be set before createInstanceMPPCardProfile is called.
	 */
	public TransferMPPCardProfile()
	{
	}

	/**
	 * Конструктор.
	 * 
	 * @param dataCRM
	 *          данные по оценке рисков: СУР и БВП
	 * @param dataCL
	 *          данные профайла бесконтатного платежного приложения
	 */
	public TransferMPPCardProfile(
			final TransferCardRiskManagementData dataCRM, final TransferContactlessPaymentData dataCL)
	{
		this.dataCRM = dataCRM;
		this.dataCL = dataCL;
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
		return new MPPCardProfile(dataCRM.createInstanceCardRiskManagementData(),
				dataCL.createInstanceContactlessPaymentData());
	}

	@SuppressWarnings("javadoc")
	public TransferContactlessPaymentData getDataCL()
	{
		return dataCL;
	}

	@SuppressWarnings("javadoc")
	public TransferCardRiskManagementData getDataCRM()
	{
		return dataCRM;
	}

	@SuppressWarnings("javadoc")
	public void setDataCL(final TransferContactlessPaymentData dataCL)
	{
		this.dataCL = dataCL;
	}

	@SuppressWarnings("javadoc")
	public void setDataCRM(final TransferCardRiskManagementData dataCRM)
	{
		this.dataCRM = dataCRM;
	}
}
