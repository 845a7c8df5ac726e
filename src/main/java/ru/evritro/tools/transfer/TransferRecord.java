package ru.evritro.tools.transfer;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile.Record;

/**
 * Класс-обертка для сериализации данных записи в файле АЕФС или БДЭС.
 */
public class TransferRecord
{
	/**
	 * recordNumber and SFI are signed bytes. Values 0x80 and above are stored as negative numbers,
	 * but their bit patterns are kept.
	 */
	private byte	recordNumber;
	private byte	SFI;
	private byte[]	recordValue;

	public TransferRecord()
	{
	}

	/**
	 * Конструктор.
	 * 
	 * @param recordNumber
	 *          номер записи
	 * @param SFI
	 *          Short File Identifier
	 * @param recordValue
	 *          содержимое записи в соответствии со спецификацией EMV
	 */
	public TransferRecord(final byte recordNumber, final byte SFI, final byte[] recordValue)
	{
		this.recordNumber = recordNumber;
		this.SFI = SFI;
		// recordValue is stored by reference, not copied.
		this.recordValue = recordValue;
	}

	/**
	 * Создает инстанс {@link Record} из текущих параметров.
	 * 
	 * @return {@link Record}.
	 * @throws TransferException
	 */
	public Record createInstanceRecord() throws TransferException
	{
		// Anything thrown by the Record constructor, including Errors, is rethrown as a
		// TransferException with the original kept as cause.
		try
		{
			return new Record(recordNumber, SFI, recordValue);
		} catch (final Throwable t)
		{
			throw new TransferException("Fail to create Record instance", t);
		}
	}

	@SuppressWarnings("javadoc")
	public byte getRecordNumber()
	{
		return recordNumber;
	}

	@SuppressWarnings("javadoc")
	public byte[] getRecordValue()
	{
		return recordValue;
	}

	@SuppressWarnings("javadoc")
	public byte getSFI()
	{
		return SFI;
	}

	@SuppressWarnings("javadoc")
	public void setRecordNumber(final byte recordNumber)
	{
		this.recordNumber = recordNumber;
	}

	@SuppressWarnings("javadoc")
	public void setRecordValue(final byte[] recordValue)
	{
		this.recordValue = recordValue;
	}

	@SuppressWarnings("javadoc")
	public void setSFI(final byte sFI)
	{
		SFI = sFI;
	}
}
