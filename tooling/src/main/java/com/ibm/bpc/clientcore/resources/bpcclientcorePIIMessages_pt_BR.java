/*
 * Provides the Brazilian Portuguese message patterns for client-core exceptions as a
 * ListResourceBundle, which ResourceBundle.getBundle picks for the pt_BR locale. getContents
 * exposes the static table, and on the first lookup ListResourceBundle turns it into a map for
 * getString. The caller then fills the {n} placeholders of the returned pattern with its own
 * arguments. A key missing here would be resolved from the parent _pt bundle and then from the
 * base bundle. Because this table holds the same 36 keys as the _pt one, every lookup for these
 * keys ends here.
 */
package com.ibm.bpc.clientcore.resources;

import java.util.ListResourceBundle;

/**
 * getBundle finds this class by adding _pt_BR to the base name, so the class name and package must
 * match that base name exactly. The class also needs to stay public with a no-argument
 * constructor, so that getBundle can create it by reflection.
 */
public class bpcclientcorePIIMessages_pt_BR extends ListResourceBundle {

	/**
	 * Returns the contents of this ResourceBundle.
	 * 
	 * @return the contents
	 */
	public Object[][] getContents() {
		// ListResourceBundle reads this array once per instance, when it first needs a key, and
		// puts each pair into its lookup map. A null key or value causes NullPointerException at
		// that point. A repeated key keeps only its last value.
		return resources;
	}

	/**
	 * Each pair maps a key to a pattern whose CWWBU code and placeholder numbers match the _pt
	 * entry for the same key, so callers pass the same arguments whichever locale is chosen. The
	 * values use MessageFormat quoting: a single apostrophe would begin quoted text and hide the
	 * placeholders after it, so a literal apostrophe has to be written as two. For example,
	 * InvalidNumberOfObjectsSelected with 1 and 3 gives CWWBU0007E: A implementação do comando
	 * espera no máximo '1' itens, mas o número real é '3'. Entries such as InvalidExpression and
	 * Service insert their arguments without surrounding quotes.
	 */
	private static final Object[][] resources = { { "clientcore.exception.Communication",
													"CWWBU0001E: Ocorreu um erro de comunicação quando a função ''{0}'' foi chamada." }, 
												  { "clientcore.exception.ConnectionNotSet",
													"CWWBU0009E: A conexão com a API não está configurada na classe ''{0}''." }, 
												  { "clientcore.exception.ContextNotSet",
													"CWWBU0004E: A classe ''{0}'' não contém um contexto." }, 
												  { "clientcore.exception.DataObjectCreationFailure",
													"CWWBU0022E:  A criação de um objeto de dados para falha de URI ''{0}'' e tipo ''{1}''." }, 
												  { "clientcore.exception.ElementCreationFailure",
													"CWWBU0023E:  O elemento ''{0}'' não pôde ser criado." }, 
												  { "clientcore.exception.GenericCommandBarMessage", "CWWBU0013E: {0}" }, 
												  { "clientcore.exception.GenericException", "CWWBU0014E: {0}" }, 
												  { "clientcore.exception.InvalidAttributeForQuery",
													"CWWBU0020W: O nome de atributo ''{0}'' não é válido para ''{1}''. Nomes válidos são ''{2}''." }, 
												  { "clientcore.exception.InvalidAttributeTypeForQuery",
													"CWWBU0021W: O tipo ''{0}'' não é válido para o atributo ''{1}'' de ''{2}''. O tipo esperado é ''{3}''." }, 
												  { "clientcore.exception.InvalidContext",
													"CWWBU0008E: O contexto da classe ''{0}'' não corresponde ao tipo ''{1}'' esperado pela classe ''{2}''." },
												  { "clientcore.exception.InvalidDateInput",
													"CWWBU0025E: O valor ''{0}'' não pôde ser analisado como uma data. Utilize o seguinte formato: ''{1}''." }, 
												  { "clientcore.exception.InvalidDateTimeInput",
													"CWWBU0026E: O valor ''{0}'' não pôde ser analisado como data e hora. Utilize o seguinte formato: ''{1}''. " }, 
												  { "clientcore.exception.InvalidExpression",
													"CWWBU0029E: O valor {0} não está em conformidade com a expressão regular {1} para o tipo {2}." },
												  { "clientcore.exception.InvalidNumberInput",
													"CWWBU0019E: O valor ''{0}'' não pôde ser analisado como um número. Utilize o seguinte formato: ''{1}''." }, 
												  { "clientcore.exception.InvalidNumberOfObjectsSelected",
													"CWWBU0007E: A implementação do comando espera no máximo ''{0}'' itens, mas o número real é ''{1}''." },
												  { "clientcore.exception.InvalidQName",
													"CWWBU0028E: O valor ''{0}'' não pôde ser analisado como QName. Utilize o formato a seguir: ''<namespace>#<localpart>''. " }, 
												  { "clientcore.exception.InvalidTimeInput",
													"CWWBU0027E: O valor ''{0}'' não pôde ser analisado como hora. Utilize o seguinte formato: ''{1}''. " }, 
												  { "clientcore.exception.InvalidTypeForQuery",
													"CWWBU0006E: O tipo ''{0}'' não é suportado pela classe de consulta ''{1}''." }, 
												  { "clientcore.exception.LockConflictDuringTerminate",
													"CWWBU0018E: Ocorreu um conflito de acesso ao banco de dados. Tente novamente." }, 
												  { "clientcore.exception.MissingParameter", "CWWBU0035E: O parâmetro ''{0}'' é necessário." }, 
												  { "clientcore.exception.MissingParameters", "CWWBU0036E: Os parâmetros ''{0}'' são necessários." }, 
												  { "clientcore.exception.NoFaultsExist", "CWWBU0015E: Não existe nenhum modelo com falha. " }, 
												  { "clientcore.exception.NoObjectsSelected", "CWWBU0005E: Um objeto não foi selecionado." }, 
												  { "clientcore.exception.NoSVGData",
													"CWWBU0017E: A API Business Flow Manager não retornou dados SVG (Scalable Vector Graphics)." }, 
												  { "clientcore.exception.NotAuthorized", "CWWBU0011E: É necessária autorização para a ação solicitada." }, 
												  { "clientcore.exception.NumberOutOfBounds",
													"CWWBU0033W: O valor ''{0}'' não pode ser representado como um valor do tipo {1}. O valor foi arredondado para ''{2}''.  " }, 
												  { "clientcore.exception.NumberOverflow",
													"CWWBU0034E: Somente valores inteiros entre ''{0}'' e ''{1}'' são permitidos." }, 
												  { "clientcore.exception.PropertyNotFoundInContext",
													"CWWBU0002E: O objeto de texto da classe ''{0}'' transmitido para o comando ''{1}'' não contém a propriedade ''{2}''." }, 
												  { "clientcore.exception.PropertyNotSet",
													"CWWBU0010E: A propriedade ''{0}'' no objeto da classe ''{1}'' não está configurada." }, 
												  { "clientcore.exception.Query",
													"CWWBU0000E: Ocorreu um erro durante a operação de consulta. Razão: ''{0}''." }, 
												  { "clientcore.exception.QueryPropertiesNotUnique",
													"CWWBU0031W: Os seguintes nomes de propriedade da consulta não são exclusivos na instância do processo: {0} " }, 
												  { "clientcore.exception.Service",
													"CWWBU0032E: O pedido de serviço reporta o seguinte erro: {0}" }, 
												  { "clientcore.exception.TooManyCustomPropertiesInQuery",
													"CWWBU0016E: Mais de 10 propriedades customizadas foram selecionadas para a consulta." }, 
												  { "clientcore.exception.TooManyQueryPropertiesInQuery",
													"CWWBU0024E: Mais de 10 propriedades de consulta foram selecionadas para a consulta." }, 
												  { "clientcore.exception.WrongObjectKind",
													"CWWBU0030E: O tipo ''{0}'' não permite esta ação. A ação está disponível apenas para os seguintes tipos: ({1})." }, 
												  { "clientcore.exception.WrongTypeForCommand",
													"CWWBU0003E: O objeto que deve ser operado pelo comando ''{0}'' é do tipo ''{1}'', mas era esperado o tipo ''{2}''." } }; 
}
