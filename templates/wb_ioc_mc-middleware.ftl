<#-- Update of an existing .ioc: its kept properties, then the regenerated motor-control part -->
<#list ioc_parameters?keys?sort as key>
${key}=${ioc_parameters[key]}
</#list>
<#include "wb_ioc_mc.ftl">
